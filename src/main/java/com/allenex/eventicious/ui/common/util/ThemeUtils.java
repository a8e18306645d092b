package com.allenex.eventicious.ui.common.util;

import android.content.Context;
import android.util.TypedValue;

import ooo.shpyu.R;

/**
 * Values read from the context's theme.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /**
     * The theme's action bar height in pixels, 0 when the theme sets none.
     */
    public static int getActionBarSize(final Context context) {
        final TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
