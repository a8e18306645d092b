/*
 * Drives the personal info view with two subscription groups. The title stream lives from
 * attachView to detachView, while the description stream lives from loadDetails to cancelLoading,
 * following the view's transition callbacks. The mode int from the source picks which of the
 * toolbar and the continue button is shown. Continue opens registration, and back leaves through
 * the navigator.
 */
package com.allenex.eventicious.ui.profile.personalinfo;

import com.allenex.eventicious.ui.profile.personalinfo.PersonalInfoContracts.PersonalInfoNavigator;
import com.allenex.eventicious.ui.profile.personalinfo.PersonalInfoContracts.PersonalInfoPresenter;
import com.allenex.eventicious.ui.profile.personalinfo.PersonalInfoContracts.PersonalInfoSource;
import com.allenex.eventicious.ui.profile.personalinfo.PersonalInfoContracts.PersonalInfoView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

final class PersonalInfoScreenPresenter implements PersonalInfoPresenter {
    private final PersonalInfoSource source;
    private final PersonalInfoNavigator navigator;

    /**
     * Held so that description updates can be dropped once the view is gone.
     */
    private PersonalInfoView view;

    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Kept separate from subscriptions so that cancelLoading stops only the description.
     */
    private CompositeDisposable nameSubscriptions = new CompositeDisposable();

    PersonalInfoScreenPresenter(final PersonalInfoSource source, final PersonalInfoNavigator navigator) {
        this.source = source;
        this.navigator = navigator;
    }

    @Override
    public void attachView(final PersonalInfoView view) {
        this.view = view;

        // Any other value leaves both controls as the layout inflated them.
        switch (source.getProfileId()) {
            case 0:
                view.setContinueVisible(true);
                view.setToolbarVisible(false);
                break;

            case 1:
                view.setContinueVisible(false);
                view.setToolbarVisible(true);
                break;
        }

        // The title subscription holds the view directly and is cleared on detach.
        subscriptions.add(source.getProfileName()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<String>) view::showTitle));
    }

    @Override
    public void detachView() {
        // Nulled before clearing, so a description that still arrives is ignored by
        // showDescription.
        view = null;
        subscriptions.clear();
    }

    @Override
    public void loadDetails() {
        // Without subscribeOn, the source is subscribed on the calling thread.
        nameSubscriptions.add(source.getProfileDetails()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<String>) this::showDescription));
    }

    private void showDescription(final String description) {
        // detachView does not clear the description stream, so the stream can outlive the view;
        // this check stops it from using the view then.
        if (view != null) {
            view.showDescription(description);
        }
    }

    @Override
    public void cancelLoading() {
        nameSubscriptions.clear();
    }

    @Override
    public void onContinueClicked() {
        navigator.openRegistration();
    }

    @Override
    public void onBackClicked() {
        navigator.goBack();
    }
}
