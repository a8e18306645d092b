package com.allenex.eventicious.ui.profile;

import com.jakewharton.rxrelay2.b_2;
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
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final PhotoSource photoSource;

    private final b_2<String> photoRelay = b_2.a();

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

        // The title is delivered on the main thread. It is kept in disposables so detach cancels
        // it.
        disposables.a(photoSource.getPhotoUrl()
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .d(view::setTitle));

        // attach starts a download only when this check on the relay fails.
        if (photoRelay.c())
        {
            return;
        }

        loadPhoto();
    }

    @Override
    public void detach()
    {
        // Detach cancels both the title and any running download, but the presenter can be
        // attached again.
        disposables.c();

        if (subscription != null)
        {
            subscription.a();
        }
    }

    @Override
    public void loadPhoto()
    {
        // view is null if loadPhoto runs before the first attach.
        if (view != null)
        {
            view.hideError();
            view.showLoading();
        }

        if (subscription != null)
        {
            subscription.a();
        }

        subscription = photoSource.downloadPhoto()
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .b((Consumer<String>) photoRelay)
                .a(this::showPhoto, this::onLoadError);
    }

    private void showPhoto(final String path)
    {
        // The view must be attached when the path arrives.
        view.setPhoto(path);
    }

    @Override
    public void onPhotoLoaded()
    {
        // Called by the image view after decoding. The spinner therefore stays up until the image
        // is drawn, not just downloaded.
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
