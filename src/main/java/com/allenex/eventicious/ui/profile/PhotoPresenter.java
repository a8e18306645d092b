/*
 * Drives a PhotoViewContract from a PhotoSource. attach subscribes to the title and starts a
 * download unless one already succeeded, and detach cancels both. A finished download hands its
 * key to the view, which reports back through onPhotoLoaded or onLoadError once the image decodes,
 * so the loading indicator stays up until then.
 */
package com.allenex.eventicious.ui.profile;

import com.jakewharton.rxrelay2.BehaviorRelay;
import com.allenex.eventicious.logging.Logger;
import com.allenex.eventicious.ui.profile.PhotoContract.PhotoPresenterContract;
import com.allenex.eventicious.ui.profile.PhotoContract.PhotoSource;
import com.allenex.eventicious.ui.profile.PhotoContract.PhotoViewContract;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class PhotoPresenter
        implements PhotoPresenterContract
{
    /**
     * Holds the title subscription. clear() in detach disposes it but keeps the container usable
     * for the next attach.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final PhotoSource photoSource;

    /**
     * Keeps the last downloaded photo key, and attach takes its presence to mean a download
     * already succeeded.
     */
    private final BehaviorRelay<String> photoRelay = BehaviorRelay.create();

    private PhotoViewContract view;

    private Disposable subscription;

    PhotoPresenter(final PhotoSource photoSource)
    {
        this.photoSource = photoSource;
    }

    @Override
    public void attach(final PhotoViewContract view)
    {
        this.view = view;

        disposables.add(photoSource.getPhotoUrl()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::setTitle));

        if (photoRelay.hasValue())
        {
            return;
        }

        loadPhoto();
    }

    @Override
    public void detach()
    {
        disposables.clear();

        if (subscription != null)
        {
            subscription.dispose();
        }
    }

    @Override
    public void loadPhoto()
    {
        if (view != null)
        {
            view.hideError();
            view.showLoading();
        }

        // A retry from the loading view cancels any download still running, so only one result can
        // reach the view.
        if (subscription != null)
        {
            subscription.dispose();
        }

        // The relay is itself a Consumer and records each key. Download errors go to onLoadError,
        // the same path the view uses for decode failures.
        subscription = photoSource.downloadPhoto()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext((Consumer<String>) photoRelay)
                .subscribe(this::showPhoto, this::onLoadError);
    }

    private void showPhoto(final String path)
    {
        view.setPhoto(path);
    }

    @Override
    public void onPhotoLoaded()
    {
        if (view != null)
        {
            view.hideError();
            view.hideLoading();
        }
    }

    @Override
    public void onLoadError(final Throwable error)
    {
        Logger.error("PhotoPresenter", "Unable to load photo", error);

        if (view != null)
        {
            view.hideLoading();
            view.showError();
        }
    }
}
