package com.allenex.eventicious.ui.common.utils;

import android.widget.ImageView;

import com.squareup.picasso.Callback;

/**
 * Fades an image view in once its picture has loaded. A failed load leaves the view as the
 * request's error image made it.
 */
public final class ImageLoadCallback implements Callback {

    private final ImageView view;

    public ImageLoadCallback(final ImageView view) {
        this.view = view;
    }

    @Override
    public void onSuccess() {
        view.setAlpha(0f);
        ViewAnimations.fadeIn(view);
    }

    @Override
    public void onError(final Exception e) {
    }
}
