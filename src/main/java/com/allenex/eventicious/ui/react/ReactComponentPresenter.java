/*
 * Drives a ReactView from a ComponentSource. It loads the component spec off the main thread and
 * switches the view between placeholder, component and error states. Attach, resume, appear and
 * retry can each start a load, but only one runs at a time, and detaching the view cancels it.
 * onClose hands control to the injected listener.
 */
package com.allenex.eventicious.ui.react;

import com.allenex.eventicious.ui.react.ReactContract.ComponentSource;
import com.allenex.eventicious.ui.react.ReactContract.ComponentSource.ComponentSpec;
import com.allenex.eventicious.ui.react.ReactContract.ReactPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

final class ReactComponentPresenter implements ReactPresenter {

    private final ComponentSource source;

    private final ReactContract.Runnable listener;

    private ReactContract.ReactView view;

    private final CompositeDisposable disposable = new CompositeDisposable();

    private Disposable loading;

    ReactComponentPresenter(ComponentSource source, ReactContract.Runnable listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    public void attachView(ReactContract.ReactView view) {
        this.view = view;

        if (source.isLoadable()) {
            loadContent();
        } else {
            // With a source that is not loadable, the view asks for the overlay permission, and
            // its result comes back through onResume.
            view.requestOverlayPermission();
        }
    }

    @Override
    public void detachView() {
        view = null;
        // Clearing disposes the running load, so its result does not reach the detached view and
        // the next attach can start afresh.
        disposable.clear();
    }

    @Override
    public void onResume() {
        if (source.isLoadable()) {
            loadContent();
        }
    }

    @Override
    public void onAppear() {
        if (source.isLoadable()) {
            loadContent();
        } else {
            if (null != view) {
                view.requestOverlayPermission();
            }
        }
    }

    @Override
    public void onClose() {
        listener.run();
    }

    /**
     * Starts a new load unless one is still running; attach, resume, appear and retry can all
     * trigger one.
     */
    private void loadContent() {
        // A finished load's disposable reports disposed, so a retry after an error starts a new
        // load.
        if (null == view || (null != loading && !loading.isDisposed())) {
            return;
        }

        loading = source.loadBundle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showLoadingState)
                .subscribe(
                        this::showComponent,
                        this::showError
                );
        disposable.add(loading);
    }

    private void showLoadingState(Disposable checker) {
        view.hideLoading();
        view.showPlaceholder();
    }

    private void showComponent(ComponentSpec component) {
        view.hidePlaceholder();
        view.loadComponent(component);
    }

    private void showError(Throwable error) {
        // Hides the spinner and calls showLoading, which in ReactComponentView shows the error
        // state; tapping it retries through onAppear.
        view.hidePlaceholder();
        view.showLoading();
    }
}
