/*
 * Declares the three roles of the photo screen. A source emits the title text and the downloaded
 * photo's key, a presenter receives lifecycle and image-load events from the view, and the view is
 * driven by the presenter.
 */
package com.allenex.eventicious.ui.profile;

import io.reactivex.Observable;

public interface PhotoContract
{
    interface PhotoSource
    {
        Observable<String> getPhotoUrl();

        Observable<String> downloadPhoto();
    }

    interface PhotoPresenterContract
    {
        void attach(final PhotoViewContract view);

        void detach();

        void loadPhoto();

        void onPhotoLoaded();

        void onLoadError(final Throwable error);
    }

    interface PhotoViewContract
    {
        void setTitle(final String title);

        void setPhoto(final String path);

        void showLoading();

        void hideLoading();

        void showError();

        void hideError();
    }
}
