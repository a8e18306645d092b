package com.allenex.eventicious.ui.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.squareup.picasso.Callback;

/**
 * Shows a loaded photo as a circle and lets it grow in. A failed load leaves the view as the
 * request's error image made it.
 */
public final class RoundedTransform implements Callback {

    private final ImageView view;

    public RoundedTransform(final ImageView view) {
        this.view = view;
    }

    @Override
    public void onSuccess() {
        final Drawable drawable = view.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            final RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
            rounded.setCircular(true);
            view.setImageDrawable(rounded);
        }
        ViewAnimations.animateAppearance(view);
    }

    @Override
    public void onError(final Exception e) {
    }
}
