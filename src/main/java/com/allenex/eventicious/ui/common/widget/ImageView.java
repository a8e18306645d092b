/*
 * An AppCompatImageView that rounds bitmap images by a corner radius read from a styled attribute.
 * Rounding applies both to drawables passed to setImageDrawable and to drawables built from
 * bitmaps with createDrawable.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.allenex.eventicious.AttrStyles;

/**
 * Displays {@link Drawable} with rounded corners.
 */
public class ImageView extends AppCompatImageView {
    /**
     * Radius in pixels from attribute index 0. A value of zero or less turns rounding off.
     */
    private float cornerRadius;

    public ImageView(final Context context) {
        this(context, null);
    }

    public ImageView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, AttrStyles.Styleable.ImageView, defStyleAttr, 0);

        cornerRadius = a.getDimension(0, 0.0F);
        a.recycle();
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        super.setImageDrawable(roundDrawable(drawable));
    }

    /**
     * Create a drawable from bitmap with rounded corners.
     */
    public Drawable createDrawable(final Bitmap result) {
        // With no radius, the bitmap is wrapped in a BitmapDrawable bound to this view's
        // resources, so its density comes from them.
        if (cornerRadius > 0) {
            final com.makeramen.roundedimageview.RoundedDrawable rounded = com.makeramen.roundedimageview.RoundedDrawable.fromBitmap(result);
            rounded.setCornerRadius(cornerRadius);
            return rounded;
        }

        return new BitmapDrawable(getResources(), result);
    }

    /**
     * Create a rounded drawable from a given one.
     */
    private Drawable roundDrawable(final Drawable drawable) {
        // Only BitmapDrawable inputs are converted, and the result is cast to RoundedDrawable so
        // its radius can be set. Other drawable types, null included, pass through unchanged.
        if (cornerRadius > 0 && drawable instanceof BitmapDrawable) {
            final com.makeramen.roundedimageview.RoundedDrawable rounded = (com.makeramen.roundedimageview.RoundedDrawable) com.makeramen.roundedimageview.RoundedDrawable.fromDrawable(drawable);
            rounded.setCornerRadius(cornerRadius);
            return rounded;
        }

        return drawable;
    }
}
