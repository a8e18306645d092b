/*
 * Supplies the meetings tab with one item picked from the meetings loaded for a contact, and with
 * web screens for that contact or for a meeting. Authorization comes from the event controller's
 * current event id and the current-user store. Unauthorized users get the EMPTY item without a
 * MeetingService call. Loaded meetings are reduced to a single MeetingItem that carries string,
 * icon and color resources for its status. Screens are built by the event's NetworkingHandler
 * component.
 */
package com.allenex.eventicious.ui.attendees.details.meetings;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.allenex.eventicious.api.MeetingService;
import com.allenex.eventicious.api.model.user.Meeting;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.NetworkingHandler;
import com.allenex.eventicious.ui.web.WebEnvironment;
import com.allenex.eventicious.ui.web.WebScreen;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.List;
import java.util.Objects;

import ooo.shpyu.R;

final class MeetingsRepository implements MeetingsContract.DataSource {

  private final Context context;
  private final MeetingService api;
  private final EventContracts.EventController meetingsProvider;

  private final AuthComponent.CurrentUserStore authProvider;

  /**
   * Fixed for each tab and used to load meetings and to build the contact screen; meeting screens
   * get -1 in its place.
   */
  private final long contactId;

  MeetingsRepository(final Context context,
                     final EventContracts.EventController meetingsProvider,
                     final MeetingService api,
                     final AuthComponent.CurrentUserStore authProvider,
                     final long contactId) {
    this.context = context;
    this.meetingsProvider = meetingsProvider;

    this.api = api;
    this.authProvider = authProvider;

    this.contactId = contactId;
  }

  @Override
  public Single<MeetingItem> getMeeting() {
    return isAuthorized().flatMap(this::resolveMeeting);
  }

  private SingleSource<? extends MeetingItem> resolveMeeting(final Boolean isAuthorized) {
    return isAuthorized
        ? api.loadMeetings(contactId).map(MeetingsRepository::pickMeeting)
        : Single.just(MeetingItemImpl.EMPTY);
  }

  @NonNull
  private static MeetingItemImpl pickMeeting(final List<Meeting> meetings) {
    // Takes the first meeting, in list order, whose status is not NONE. For example, [NONE,
    // CONFIRMED id 5, CANCELED id 6] gives the CONFIRMED item with id 5, the done icon and
    // lightish_green. An empty list, an all-NONE list or a chosen meeting with a null id gives
    // EMPTY.
    if (meetings.isEmpty()) {
      return MeetingItemImpl.EMPTY;
    }

    Meeting meeting = null;
    for (final Meeting candidate : meetings) {
      if (candidate.getStatus() != Meeting.Status.NONE) {
        meeting = candidate;
        break;
      }
    }

    if (meeting == null) {
      return MeetingItemImpl.EMPTY;
    }

    if (meeting.getId() == null) {
      return MeetingItemImpl.EMPTY;
    }

    // Any status without a case here maps to EMPTY, which the presenter shows as the empty view.
    switch (meeting.getStatus()) {
      case NEED_CONFIRMATION:
        return new MeetingItemImpl(meeting.getId(),
                                   R.string.meetings_status_pending,
                                   R.drawable.icon_meeting_16,
                                   R.color.azure,
                                   meeting.getStatus());
      case WAIT_CONFIRMATION:
        return new MeetingItemImpl(meeting.getId(),
                                   R.string.meetings_status_waiting,
                                   R.drawable.icon_view_16,
                                   R.color.azure,
                                   meeting.getStatus());
      case CONFIRMED:
        return new MeetingItemImpl(meeting.getId(),
                                   R.string.meetings_status_confirmed,
                                   R.drawable.icon_done_16,
                                   R.color.lightish_green,
                                   meeting.getStatus());
      case CANCELED:
        return new MeetingItemImpl(meeting.getId(),
                                   R.string.meetings_status_canceled,
                                   R.drawable.icon_delete_16,
                                   R.color.red,
                                   meeting.getStatus());
      default:
        return MeetingItemImpl.EMPTY;
    }
  }

  @Override
  public Maybe<WebScreen> observeScreen() {
    // Only the contact id is given here, with -1 in the meeting id slot; getMeetingScreen does the
    // reverse.
    return loadScreen(contactId, -1L);
  }

  @Override
  public Maybe<WebScreen> getMeetingScreen(final long meetingId) {
    return loadScreen(-1L, meetingId);
  }

  @Override
  public Single<Boolean> isAuthorized() {
    // Takes the current event's id, drops -1, and passes the id to the user store's
    // hasCurrentUser. toSingle(false) turns an empty result or a dropped id into false.
    return meetingsProvider.observe()
                           .map(EventContracts.EventState::getId)
                           .filter(MeetingsRepository::isValidId)
                           .map(authProvider::hasCurrentUser)
                           .toSingle(false);
  }

  private static boolean isValidId(final Long id) {
    // Unboxes id, so the check compares values rather than Long references.
    return id != -1L;
  }

  private Maybe<WebScreen> loadScreen(final long contactId,
                                      final long meetingId) {
    // Takes the first element the selector lets through with isNetworking, casts it and builds the
    // screen. If the stream ends without one, the Maybe completes empty and callers open nothing.
    return meetingsProvider.observeState()
                           .compose(EventComponents.ComponentSelector.create(MeetingsRepository::isNetworking))
                           .firstElement()
                           .cast(NetworkingHandler.class)
                           .map(meetings -> buildScreen(contactId, meetingId, meetings));
  }

  private static boolean isNetworking(final BaseComponentHandler component) {
    return component instanceof NetworkingHandler;
  }

  private WebScreen buildScreen(final long contactId,
                                final long meetingId,
                                final NetworkingHandler meetings) {
    // The screen title is the localized tab title, the same string MeetingsTab uses for its
    // header.
    return meetings.createWebScreen(contactId,
                                    meetingId,
                                    WebEnvironment.CONTENT,
                                    context.getString(R.string.attendee_tab_meeting));
  }

  private static class MeetingItemImpl implements MeetingItem {

    /**
     * The shared empty item, with all ids -1 and status NONE.
     */
    static MeetingItemImpl EMPTY = new MeetingItemImpl(-1, -1, -1, -1, Meeting.Status.NONE);

    private final long id;

    @StringRes
    private final int textRes;
    @DrawableRes
    private final int iconRes;
    @ColorRes
    private final int colorRes;

    private final Meeting.Status status;


    private MeetingItemImpl(final long id, final int textRes, final int iconRes, final int colorRes, final Meeting.Status status) {
      this.id = id;

      this.textRes = textRes;
      this.iconRes = iconRes;
      this.colorRes = colorRes;

      this.status = status;
    }

    @Override
    public long getId() {
      return id;
    }

    @Override
    public int getTextRes() {
      return textRes;
    }

    @Override
    public int getIconRes() {
      return iconRes;
    }

    @Override
    public int getColorRes() {
      return colorRes;
    }

    @Override
    public Meeting.Status getStatus() {
      return status;
    }

    @Override
    public boolean isEmpty() {
      // Compares with equals, not identity, so any item whose five fields match EMPTY also counts
      // as empty.
      return Objects.equals(EMPTY, this);
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      MeetingItemImpl that = (MeetingItemImpl) o;
      return id == that.id &&
          textRes == that.textRes &&
          iconRes == that.iconRes &&
          colorRes == that.colorRes &&
          status == that.status;
    }

    @Override
    public int hashCode() {
      // Hashes the same five fields that equals compares, so equal items always hash alike.
      return Objects.hash(id, textRes, iconRes, colorRes, status);
    }

  }

}
