package com.allenex.eventicious.ui.common.view;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.view.View;

/**
 * Colours of view backgrounds.
 */
public final class ViewBackgrounds {

    private ViewBackgrounds() {
    }

    /**
     * Fills the view's background with the colour. A shape background keeps its shape (only this
     * view's copy changes); any other background is replaced by the plain colour.
     */
    public static void setColor(final View view, @ColorInt final int color) {
        final Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(color);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background.mutate()).setColor(color);
        } else {
            view.setBackgroundColor(color);
        }
    }
}
