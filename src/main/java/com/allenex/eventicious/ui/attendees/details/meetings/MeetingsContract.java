/*
 * Defines the roles of the meetings tab. The view forwards clicks and its lifecycle to the
 * presenter. The presenter pulls one MeetingItem from the data source, drives the view's show and
 * hide calls, and hands the WebScreen values the data source yields to the navigator.
 */
package com.allenex.eventicious.ui.attendees.details.meetings;

import com.allenex.eventicious.api.model.user.Meeting;
import com.allenex.eventicious.ui.web.WebScreen;

import io.reactivex.Maybe;
import io.reactivex.Single;

interface MeetingsContract {

  interface Presenter {
    void attach(MeetingsView view);
    void detach();
    void onCreateClicked();

    void onItemClicked();
    void reload();
    void onLogInClicked();
  }

  interface MeetingsView {
    void showStatus(DataSource.MeetingItem item);
    void hideStatus();
    void showCreateButton();
    void hideCreateButton();

    void showLoading();
    void hideLoading();

    void showEmpty();
    void hideEmpty();

    void showLoadingIndicator();
    void hideLoadingIndicator();

    void showAuthorizeAlert();
  }

  interface DataSource {
    Maybe<WebScreen> getMeetingScreen(long meetingId);

    Single<MeetingItem> getMeeting();

    Maybe<WebScreen> observeScreen();

    Single<Boolean> isAuthorized();

    /**
     * The resource getters return Android string, drawable and color ids for the status row.
     */
    interface MeetingItem {
      long getId();

      int getTextRes();
      int getIconRes();
      int getColorRes();

      Meeting.Status getStatus();

      boolean isEmpty();
    }
  }

  interface Navigator {
    void open(WebScreen screen);
  }
}
