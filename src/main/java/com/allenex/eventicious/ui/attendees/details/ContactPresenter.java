/*
 * Drives the contact details view by subscribing to the model and favorites streams on attach,
 * with work on the io scheduler and results on the main thread, and drops those subscriptions on
 * detach. It picks the initial tab from the requested type and turns self-profile signals into an
 * error for the chat or meetings tab. It also forwards favorite toggles and tab analytics.
 */
package com.allenex.eventicious.ui.attendees.details;

import android.annotation.SuppressLint;

import com.allenex.eventicious.services.favorites.FavoritesComponent.FavoriteInteractor;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.model.attendee.header.AttendeeHeaderData;
import com.allenex.eventicious.ui.model.attendee.mapper.AttendeeMapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ooo.shpyu.R;

final class ContactPresenter implements ContactContract.Presenter {
    private final ContactContract.Model model;
    private final FavoriteInteractor favorites;
    private final ContactTab.Type tabType;

    /**
     * clear() disposes current subscriptions but keeps the container usable, so attach can run
     * again after detach.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    ContactPresenter(ContactContract.Model model, FavoriteInteractor favorites, ContactTab.Type tabType) {
        this.model = model;
        this.favorites = favorites;
        this.tabType = tabType;
    }

    @Override
    public void attach(ContactContract.View view) {
        disposables.add(model.observeAttendee()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(AttendeeMapper::toAttendeeInfo)
                .subscribe(view::showContact));

        disposables.add(model.observeFavoriteChanges()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isFavorite -> showSelfAlert(view, isFavorite)));

        // distinctUntilChanged compares lists through ContactTab.equals, which checks class and
        // type, so a re-emission with the same kinds of tabs does not reset the view.
        disposables.add(model.loadTabs()
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tabs -> showTabs(view, tabs)));

        disposables.add(favorites.observeFavorite()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::setFavorite));
    }

    @Override
    public void detach() {
        disposables.clear();
    }

    @Override
    @SuppressLint("CheckResult")
    public void setFavorite(boolean isFavorite) {
        // Not kept in disposables, so it runs to completion even after detach; errors go to an
        // empty consumer.
        favorites.setFavorite(isFavorite).subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    @Override
    @SuppressLint("CheckResult")
    public void onTabSelected(ContactTab.Type tabType) {
        // Only the first attendee emission is used, so each selection is tracked once with the
        // current name.
        model.observeAttendee()
                .subscribeOn(Schedulers.io())
                .firstElement()
                .map(AttendeeMapper::toAttendeeInfo)
                .subscribe(header -> trackTab(tabType, header));
    }

    /**
     * False is ignored; true shows a message only while the chat or networking tab is current.
     */
    private static void showSelfAlert(ContactContract.View view, Boolean isSelf) {
        if (isSelf) {
            if (view.getCurrentTabType() == ContactTab.Type.CHAT) {
                view.showError(R.string.chat_alert_self);
            } else if (view.getCurrentTabType() == ContactTab.Type.NETWORKING) {
                view.showError(R.string.meetings_alert_self);
            }
        }
    }

    private void showTabs(ContactContract.View view, List<ContactTab> tabs) {
        // Falls back to index 0, the first tab, when the requested type is absent. Example:
        // requesting CHAT with tabs [INFO] selects 0.
        int selected = 0;

        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getType() == tabType) {
                selected = i;
                break;
            }
        }

        view.setTabs(tabs, selected);
    }

    private void trackTab(ContactTab.Type type, AttendeeHeaderData header) {
        model.trackTab(type, AttendeeNames.joinName(header.getFirstName(), header.getLastName()));
    }
}
