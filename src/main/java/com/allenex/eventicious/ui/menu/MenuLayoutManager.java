package com.allenex.eventicious.ui.menu;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import ooo.shpyu.R;

/**
 * Grid layout manager for the menu, whose span count and reported width both follow setSpanMode.
 * Modes above 9 use the large span count and gridWidth, and all others the small count and
 * gridMinWidth; for example, mode 12 gives large spans and mode 4 gives small ones.
 */
final class MenuLayoutManager extends GridLayoutManager {

    private final int largeSpanCount;
    private final int smallSpanCount;
    private final int gridWidth;
    private final int gridMinWidth;
    /**
     * Starts at 0, which counts as small mode for width until setSpanMode is called.
     */
    private int spanMode;

    MenuLayoutManager(Context context) {
        // Starts with a single span until setSpanMode sets the real count.
        super(context, 1, GridLayoutManager.VERTICAL, false);

        largeSpanCount = context.getResources().getInteger(R.integer.menu_span_count_large);
        smallSpanCount = context.getResources().getInteger(R.integer.menu_span_count_small);

        gridWidth = context.getResources().getDimensionPixelSize(R.dimen.menu_grid_width);
        gridMinWidth = context.getResources().getDimensionPixelSize(R.dimen.menu_grid_min_width);
    }

    @Override
    public int getWidth() {
        final int horizontalScrollOffset = currentSpanWidth();
        // Layout uses the resource width instead of the view's own width, unless that resource is
        // zero or negative.
        return horizontalScrollOffset <= 0 ? super.getWidth() : horizontalScrollOffset;
    }

    int currentSpanWidth() {
        return spanMode > 9 ? gridWidth : gridMinWidth;
    }

    void setSpanMode(int spanMode) {
        this.spanMode = spanMode;
        setSpanCount(spanMode > 9 ? largeSpanCount : smallSpanCount);
    }
}
