/*
 * A toolbar exposing its navigation icon, with a listener that is started, fed icon changes, then
 * stopped.
 */
package com.allenex.eventicious.ui.common.widget;

import android.graphics.drawable.Drawable;

public interface ToolbarHost {

    interface ToolbarIconListener {
        void start();

        void onIconChanged(Drawable drawable);

        void stop();
    }

    Drawable getNavigationIcon();
}
