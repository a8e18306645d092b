/*
 * Drives a web page view from a data source: it requests the title once, loads content on an IO
 * thread with results delivered on the main thread, and turns a registration check into menu or
 * close navigation. All subscriptions go into one composite that detachView clears, and each
 * callback first checks that a view is attached. Results that arrive with no view attached are
 * dropped, though a loaded URI is still kept.
 */
package com.allenex.eventicious.ui.web;

import android.net.Uri;

import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.ui.registration.common.RegistrationContract;
import com.allenex.eventicious.ui.web.resource.ResourceLoader;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

final class WebPresenter implements WebContract.Presenter {

    private final CompositeDisposable disposables = new CompositeDisposable();

    private final WebContract.DataSource dataSource;
    private final WebContract.Navigator navigator;
    private final RegistrationContract.StartPresenter registrationSource;

    /**
     * True until the title subscription ends; doFinally also runs on disposal, so a detach before
     * the title arrives still stops it from being requested again.
     */
    private boolean initialLoad = true;

    private WebContract.View view;
    /**
     * Set by the first URI result; once set, startLoading does nothing, while reloadContent still
     * loads again.
     */
    private Uri currentUri;

    WebPresenter(
            final WebContract.DataSource dataSource,
            final WebContract.Navigator navigator,
            final RegistrationContract.StartPresenter registrationSource) {

        this.dataSource = dataSource;
        this.navigator = navigator;
        this.registrationSource = registrationSource;
    }

    @Override
    public void attachView(final WebContract.View view) {
        this.view = view;

        // Menu mode starts with the loading indicator shown, any other environment with it hidden.
        if (initialLoad) {
            if (dataSource.isMenuMode()) {
                view.showLoading();
            } else {
                view.hideLoading();
            }

            disposables.add(dataSource.observeTitle()
                    .doFinally(this::markNotFirstRun)
                    .subscribe(this::showTitle));
        }

        // Whenever the data source says it cannot go back, the empty state is shown again on each
        // attach.
        if (!dataSource.canGoBack()) {
            view.showEmpty();
        }
    }

    private void markNotFirstRun() {
        initialLoad = false;
    }

    @Override
    public void detachView() {
        view = null;

        // clear disposes the current subscriptions but leaves the composite usable, so the
        // presenter can be attached again.
        disposables.clear();
    }

    @Override
    public void startLoading() {
        if (currentUri != null) {
            return;
        }

        disposables.add(
                dataSource
                        .loadContent()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(this::onSubscribeStarted)
                        .subscribe(this::handleContent, this::handleError)
        );
    }

    private void onSubscribeStarted(final Disposable d) {
        if (view != null) {
            view.setProgress(0f);
        }
    }

    private void showTitle(final String title) {
        if (view != null) {
            view.showTitle(title);
        }
    }

    @Override
    public void closeScreen() {
        navigator.close();
    }

    @Override
    public void checkMenu() {
        disposables.add(dataSource.checkRegistration()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleMenuVisibility)
        );
    }

    private void handleMenuVisibility(final Boolean status) {
        // A registered user gets the menu shown and then opened; otherwise the screen is closed.
        if (status) {
            if (view != null) {
                view.showMenu();
            }
            navigator.openMenu();
        } else {
            navigator.close();
        }
    }

    @Override
    public void openAttendee(final Attendee attendee) {
        navigator.openAttendee(attendee);
    }

    @Override
    public void openLink(final String url) {
        navigator.openLink(url);
    }

    @Override
    public void openPage(final String title, final String url) {
        navigator.openPage(title, url);
    }

    @Override
    public void requireRegistration() {
        disposables.add(registrationSource.proceed().subscribe());
    }

    @Override
    public void reloadContent() {
        disposables.add(
                dataSource
                        .loadContent()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(this::onLoadStarted)
                        .subscribe(this::handleContent, this::handleError)
        );
    }

    private void onLoadStarted(final Disposable d) {
        if (view != null) {
            view.setProgress(0f);
        }
    }

    private void handleContent(final ResourceLoader.ResourceResult result) {
        // A URI result ends loading: the content is shown when the data source reports it
        // available, otherwise only the web view is revealed; progress results just update
        // progress.
        if (result instanceof ResourceLoader.UriValue) {
            currentUri = ((ResourceLoader.UriValue) result).getKey();
            if (view != null) {
                if (dataSource.isContentAvailable()) {
                    view.showContent(currentUri);
                } else {
                    view.showWebView();
                }
            }
        } else if (result instanceof ResourceLoader.ProgressValue && view != null) {
            view.setProgress(((ResourceLoader.ProgressValue) result).getKey());
        }
    }

    private void handleError(final Throwable error) {
        // A failed load leaves currentUri null if nothing loaded before, so a later startLoading
        // tries again.
        if (view != null) {
            view.showError();
            view.showWebView();
        }
    }
}
