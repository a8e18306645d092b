/*
 * Loads the contact's meeting item and keeps the view in one of three states: loading, showing the
 * item, or an error with retry. All work is tracked in one CompositeDisposable, so attach, reload
 * and detach cancel loads and pending click navigation alike. currentMeeting remembers the last
 * loaded item. Once it is set, later reloads and errors leave the screen as it is instead of going
 * back to the loading or error state.
 */
package com.allenex.eventicious.ui.attendees.details.meetings;

import android.support.annotation.Nullable;

import com.allenex.eventicious.api.model.user.Meeting;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;
import com.allenex.eventicious.ui.web.WebScreen;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

final class MeetingsPresenter implements MeetingsContract.Presenter {

  private final MeetingsContract.DataSource dataSource;
  private final MeetingsContract.Navigator navigator;

  private final RegistrationContract.StartPresenter stateTracker;

  private final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Set by attach; reload does nothing until the first attach.
   */
  private MeetingsContract.MeetingsView view;

  @Nullable
  private MeetingsContract.DataSource.MeetingItem currentMeeting;

  MeetingsPresenter(final MeetingsContract.DataSource dataSource,
                    final MeetingsContract.Navigator navigator,
                    final RegistrationContract.StartPresenter stateTracker) {

    this.dataSource = dataSource;
    this.navigator = navigator;

    this.stateTracker = stateTracker;
  }

  @Override
  public void attach(final MeetingsContract.MeetingsView view) {
    this.view = view;
    // Drops any earlier load, refresh or click subscription before starting again. Attaching
    // again, including through reload, never runs two loads at once.
    disposables.clear();
    disposables.add(dataSource.getMeeting()
                              .subscribeOn(Schedulers.io())
                              .observeOn(AndroidSchedulers.mainThread())
                              .doOnSubscribe(disposable -> showLoading(view, disposable))
                              .subscribe(meeting -> showMeeting(view, meeting),
                                         error -> showError(view, error)));
  }

  private void showLoading(final MeetingsContract.MeetingsView view, final Disposable disposable) {
    // Only the first load switches the screen to the loading state; with a meeting already shown,
    // a reload keeps it visible.
    if (currentMeeting == null) {
      view.hideStatus();
      view.hideEmpty();
      view.hideLoadingIndicator();
      view.hideCreateButton();
      view.showLoading();
    }
  }

  private void showMeeting(final MeetingsContract.MeetingsView view, final MeetingsContract.DataSource.MeetingItem meeting) {
    currentMeeting = meeting;

    view.hideLoading();
    view.hideLoadingIndicator();
    if (meeting.isEmpty()) {
      view.hideStatus();
      view.showEmpty();
    } else {
      view.hideEmpty();
      view.showStatus(meeting);
    }

    // The create button appears only for a CANCELED meeting. EMPTY has status NONE, so an empty
    // result hides the button too.
    if (meeting.getStatus() != Meeting.Status.CANCELED) {
      view.hideCreateButton();
    } else {
      view.showCreateButton();
    }
  }

  private void showError(final MeetingsContract.MeetingsView view, final Throwable error) {
    // With an earlier meeting on screen, a failed reload is ignored and that meeting stays shown.
    if (currentMeeting == null) {
      view.hideLoading();
      view.hideStatus();
      view.hideEmpty();
      view.hideCreateButton();
      view.showLoadingIndicator();
    }
  }

  @Override
  public void detach() {
    disposables.clear();
  }

  @Override
  public void onCreateClicked() {
    // Unauthorized users get the alert and then an empty Maybe, so nothing navigates. Authorized
    // users open the contact's screen once observeScreen yields it.
    disposables.add(dataSource.isAuthorized()
                              .observeOn(AndroidSchedulers.mainThread())
                              .doOnSuccess(this::onAuthStateChanged)
                              .flatMapMaybe(authorized -> authorized ? dataSource.observeScreen()
                                                                     : Maybe.<WebScreen>empty())
                              .subscribe(navigator::open));
  }

  private void onAuthStateChanged(final Boolean isAuthorized) {
    if (!isAuthorized && view != null) {
      view.showAuthorizeAlert();
    }
  }

  @Override
  public void onItemClicked() {
    // currentMeeting is null until the first load succeeds, so taps before that do nothing.
    if (currentMeeting != null) {
      disposables.add(dataSource.getMeetingScreen(currentMeeting.getId())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(navigator::open));
    }
  }

  @Override
  public void reload() {
    if (view != null) {
      attach(view);
    }
  }

  @Override
  public void onLogInClicked() {
    // The result is ignored; adding the subscription to disposables lets detach cancel a log-in
    // that is still running.
    disposables.add(stateTracker.proceed().subscribe());
  }

}
