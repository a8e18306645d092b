package com.allenex.eventicious.ui.common.util;

import android.content.res.ColorStateList;
import android.support.annotation.ColorInt;
import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * View helpers shared by the screens and the theme.
 */
public final class RecyclerViewEvents {

    private RecyclerViewEvents() {
    }

    /**
     * Tints the view's background with one colour for every state.
     */
    public static void applyBackgroundTint(final View view, @ColorInt final int color) {
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color));
    }
}
