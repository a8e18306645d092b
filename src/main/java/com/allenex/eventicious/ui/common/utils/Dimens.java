package com.allenex.eventicious.ui.common.utils;

import android.content.res.Resources;

/**
 * Dimensions in the display's pixels.
 */
public final class Dimens {

    private Dimens() {
    }

    /**
     * Density-independent pixels to whole pixels of the device's display, rounded to the nearest.
     */
    public static int dpToPx(final float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
