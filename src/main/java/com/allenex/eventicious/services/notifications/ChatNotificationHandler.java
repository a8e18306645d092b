/*
 * Handles chat-message pushes in two flows. On delivery it reads the navigation state to decide
 * whether the user is outside the sender's chat, stores the message and updates its room, marks
 * the room read when the app is in the background, then looks up the sender's avatar and posts a
 * system notification with it as the large icon. On dismiss it compares the push's profile tag
 * with a stored profile id and either routes into the chat or shows a login dialog naming the
 * event's website. Each chain is subscribed without keeping its disposable.
 */
package com.allenex.eventicious.services.notifications;

import android.annotation.SuppressLint;
import android.content.Context;

import com.allenex.eventicious.App;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.db.entities.SpeakerTables;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.NavigationRelay;
import com.allenex.eventicious.services.app.AppApi;
import com.allenex.eventicious.services.chats.ChatMappers;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.system.DialogListeners;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.attendees.details.ContactTab;
import com.allenex.eventicious.ui.attendees.details.Identifiable;
import com.allenex.eventicious.ui.chat.attendee.AttendeeChat;
import com.squareup.picasso.Picasso;

import flow.Flow;
import flow.Traversal;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.SingleSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ooo.shpyu.R;

final class ChatNotificationHandler implements NotificationHandler<NotificationChatMessage> {

    @Override
    @SuppressLint("CheckResult")
    public void deliver(Context context, NotificationChatMessage notification) {
        App.AppComponent componentApp = App.getApp(context).getAppComponent();

        NavigationRelay navigations = componentApp.getPushServices();
        EventDao.AttendeeDao attendees = componentApp.getDatabase().getAttendeeDao();
        EventDao.ChatDao chats = componentApp.getDatabase().getChatDao();
        AppApi.AppStateProvider appState = componentApp.getAppServices();

        // Pushes without tags are dropped before any storage or display, because the save chain
        // reads the profile id from the tags.
        if (notification.getTags() == null) {
            return;
        }

        // If the relay yields no navigation state, toSingle(true) treats the sender as accessible.
        // The save chain runs whatever the flag is, and the filter after it stops only the display
        // step when the user is already in this chat.
        navigations.observe()
                .map(state -> isAttendeeAccessible(appState, notification, state))
                .toSingle(true)
                .flatMap((io.reactivex.functions.Function) ((io.reactivex.functions.Function<Boolean, SingleSource>) accessible ->
                        buildSaveChain(notification, chats, appState, accessible)))
                .filter((io.reactivex.functions.Predicate<Boolean>) ChatNotificationHandler::asBoolean)
                .flatMapSingle(accessible -> loadAttendee(attendees, notification, (Boolean) accessible))
                .subscribe((io.reactivex.functions.Consumer<PendingChat>) result -> showChatNotification(context, notification, result),
                        (io.reactivex.functions.Consumer<Throwable>) ChatNotificationHandler::logError);
    }

    private Boolean isAttendeeAccessible(AppApi.AppStateProvider appState,
                                         NotificationChatMessage notification, Traversal s) {
        // True when the app is in the background or the current screen is not this sender's chat,
        // so a foreground user already reading the chat gets no system notification.
        return appState.isBackground() || isNotViewingChat(s, notification.getAttendeeId());
    }

    private static SingleSource buildSaveChain(NotificationChatMessage notification,
                                    EventDao.ChatDao chats,
                                    AppApi.AppStateProvider appState, Boolean accessible) {
        // The mapped message row supplies the room id used by the update, save and mark-read
        // steps.
        SpeakerTables message = ChatMappers.fromNotification(notification);
        List<Completable> saveChain = new ArrayList<>(2);
        // The room update uses the push's event id and the tag profile id, which is -1 when the
        // tag holds zero.
        saveChain.add(chats.updateRoom(
                message.getRoomId(),
                notification.getEventId(),
                notification.getTags().getProfileId()));
        saveChain.add(chats.saveRooms(Collections.singletonList(message)));

        // Only in the background is the room marked read; in the foreground the list holds just
        // the update and save steps.
        if (appState.isBackground()) {
            saveChain.add(chats.markAsRead(message.getRoomId()));
        }

        // The merged work resolves to the unchanged accessible flag, so the next step can filter
        // on it after storage has finished.
        return chats.mergeCompletables(saveChain).toSingleDefault(accessible);
    }

    private static boolean asBoolean(Boolean value) {
        // Unboxes the accessible flag for the filter; a false value ends the chain with no
        // notification.
        return value;
    }

    private static SingleSource loadAttendee(EventDao.AttendeeDao attendees, NotificationChatMessage notification,
                                  Boolean accessible) {
        // If no attendee row exists for the attendee id, toSingle supplies a PendingChat with a
        // null avatar URL, so the notification still posts without an image.
        return attendees.findAttendee(notification.getAttendeeId())
                .flatMap((io.reactivex.functions.Function) ((io.reactivex.functions.Function<Attendee, io.reactivex.MaybeSource>) attendee ->
                        buildChatHolder(notification, attendee)))
                .toSingle(new PendingChat(notification, null));
    }

    private static io.reactivex.MaybeSource buildChatHolder(NotificationChatMessage notification, Attendee attendee) {
        // Maybe.fromCallable completes empty when getImage returns null, and defaultIfEmpty then
        // supplies a PendingChat with no avatar URL.
        return io.reactivex.Maybe.fromCallable(attendee::getImage)
                .map(url -> newChatHolder(notification, url))
                .defaultIfEmpty(new PendingChat(notification, null));
    }

    private static PendingChat newChatHolder(NotificationChatMessage notification, String url) {
        return new PendingChat(notification, url);
    }

    /**
     * Carries the message and its avatar URL, which may be null, from the attendee lookup to the
     * display step.
     */
    private static final class PendingChat {
        final NotificationChatMessage message;
        final String avatarUrl;

        private PendingChat(NotificationChatMessage message, String avatarUrl) {
            this.message = message;
            this.avatarUrl = avatarUrl;
        }
    }

    private static void showChatNotification(Context context, NotificationChatMessage notification,
                                             PendingChat holder) {
        // The configurer runs inside NotificationDisplay after the standard fields are set and
        // before the notification is built, so the large icon ends up in the posted notification.
        NotificationDisplay.showConfigured(context, notification,
                notif -> loadAvatar(holder, notif));
    }

    private static void loadAvatar(PendingChat holder, android.support.v4.app.NotificationCompat.Builder notif) {
        // Picasso's get loads the image synchronously and blocks the calling thread; an
        // IOException is logged with the URL and the notification is posted without a large icon.
        try {
            notif.setLargeIcon(
                    Picasso.get()
                            .load(holder.avatarUrl)
                            .error(R.drawable.avatar)
                            .get());
        } catch (IOException e) {
            Logger2.warn("NotificationService",
                    "Unable to show image %s in system notification", e, holder.avatarUrl);
        }
    }

    private static void logError(Throwable throwable) {
        Logger2.logException("NotificationService", throwable);
    }

    /**
     * False only when the key from history.destination.top() is Identifiable and carries this attendee id.
     */
    private boolean isNotViewingChat(Traversal history, long attendeeId) {
        return !(history.destination.top() instanceof Identifiable
                && ((Identifiable) history.destination.top()).getAttendeeId() == attendeeId);
    }

    @Override
    @SuppressLint("CheckResult")
    public void dismiss(Context context, NotificationChatMessage notification) {
        // Looks up a profile by the push's event id, defaulting to -1 when none is stored, and
        // compares it with the tag profile id; a match routes into the chat, anything else shows
        // the login dialog.
        App.getApp(context).getAppComponent().getDatabase().getNotificationDao().watchById(notification.getEventId())
                .map(ProfileEntity::getId)
                .toSingle(-1L)
                .flatMap((io.reactivex.functions.Function) ((io.reactivex.functions.Function<Long, SingleSource>) eventId -> loadTagsMatch(notification, eventId)))
                .subscribe(isTagsMatch -> routeNotification(context, notification, (Boolean) isTagsMatch));
    }

    private static SingleSource loadTagsMatch(NotificationChatMessage notification, Long eventId) {
        // Missing tags make fromCallable complete empty, and toSingle(false) then sends the user
        // to the login dialog.
        return io.reactivex.Maybe.fromCallable(notification::getTags)
                .map(tags -> tagMatches(eventId, tags))
                .toSingle(false);
    }

    private static Boolean tagMatches(Long eventId, NotificationTags tags) {
        // A tag profile id of -1 means no profile and never matches, even when the lookup also
        // defaulted to -1; for example tag 7 against stored 7 gives true, and tag 0, reported as
        // -1, against nothing stored gives false.
        return tags.getProfileId() != -1 && tags.getProfileId() == eventId;
    }

    private void routeNotification(Context context, NotificationChatMessage notification, Boolean isTagsMatch) {
        if (isTagsMatch) {
            routeToProfile(context, notification);
        } else {
            showEventLoginMessage(context, notification.getEventId());
        }
    }

    @SuppressLint("CheckResult")
    private void routeToProfile(Context context, NotificationChatMessage notification) {
        // Takes only the first current-event state, using -1 when there is none, and compares its
        // id with the push's event id; the check runs on the io scheduler and navigation happens
        // on the main thread.
        App.getApp(context).getAppComponent().getEventsStorage()
                .observeCurrentEvent()
                .firstElement()
                .map(EventContracts.EventState::getId)
                .defaultIfEmpty(-1L)
                .map(eventId -> matchesEvent(notification, eventId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(openProfile -> openChat(context, notification, openProfile));
    }

    private static Boolean matchesEvent(NotificationChatMessage notification, Long eventId) {
        return eventId == notification.getEventId();
    }

    private static void openChat(Context context, NotificationChatMessage notification, Boolean openProfile) {
        // When the push belongs to the current event, the contact screen opens on its chat tab;
        // otherwise the standalone attendee chat for the push's event opens.
        if (openProfile) {
            Flow.get(context).set(new ContactKey(
                    notification.getEventId(),
                    notification.getAttendeeId(),
                    notification.getName(),
                    ContactKey.Source.ATTENDEE,
                    ContactTab.Type.CHAT));
        } else {
            Flow.get(context).set(new AttendeeChat(
                    notification.getEventId(),
                    notification.getAttendeeId(),
                    notification.getName()));
        }
    }

    @SuppressLint("CheckResult")
    private void showEventLoginMessage(Context context, long eventId) {
        // When the event is not stored, toSingle supplies the empty-website message; the lookup
        // runs on io and the dialog is shown on the main thread.
        App.getApp(context).getAppComponent().getDatabase().getEventInfoDao()
                .findEvent(eventId)
                .map(eventInfo -> buildEventLoginText(context, eventInfo))
                .toSingle(context.getResources().getString(R.string.error_event_login_empty))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(text -> showMessageDialog(context, text));
    }

    private static String buildEventLoginText(Context context, EventInfo eventInfo) {
        // A null or empty website selects the text without a website; otherwise the website is
        // formatted into the message.
        if (eventInfo.getWebsite() != null && !eventInfo.getWebsite().isEmpty()) {
            return context.getResources().getString(R.string.error_event_login, eventInfo.getWebsite());
        } else {
            return context.getResources().getString(R.string.error_event_login_empty);
        }
    }

    private static void showMessageDialog(Context context, String message) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.common_ok, DialogListeners.getDismissListener())
                .show();
    }
}
