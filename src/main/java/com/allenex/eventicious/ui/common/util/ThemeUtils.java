package com.allenex.eventicious.ui.common.util;

import android.content.Context;
import android.util.TypedValue;

import ooo.shpyu.R;

/**
 * Values read from the context's theme. The resolve and get methods all return the resource id
 * that a theme attribute points at (a style, theme, drawable…), 0 when the theme sets none.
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

    public static int getActionBarHeight(final Context context) {
        return getActionBarSize(context);
    }

    public static int resolveResourceId(final Context context, final int attr) {
        final TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    public static int resolveAttr(final Context context, final int attr) {
        return resolveResourceId(context, attr);
    }

    public static int resolveAttribute(final Context context, final int attr) {
        return resolveResourceId(context, attr);
    }

    public static int resolveTheme(final Context context, final int attr) {
        return resolveResourceId(context, attr);
    }

    public static int resolveThemeResource(final Context context, final int attr) {
        return resolveResourceId(context, attr);
    }

    public static int getThemeResId(final Context context, final int attr) {
        return resolveResourceId(context, attr);
    }

    public static int getThemeResource(final Context context, final int attr) {
        return resolveResourceId(context, attr);
    }

    public static int getResourceId(final Context context, final int attr) {
        return resolveResourceId(context, attr);
    }
}
