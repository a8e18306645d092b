/*
 * A smooth scroller for horizontal lists that stops with the target item's center at a given x
 * position, using a springy overshoot.
 */
package com.allenex.eventicious.ui.schedule.common.scroll;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.OvershootInterpolator;

public final class CenteringSmoothScroller extends LinearSmoothScroller {
    private int centerX;

    CenteringSmoothScroller(final Context context, final int centerX) {
        super(context);

        this.centerX = centerX;
    }

    // Moves the target's horizontal center to centerX, overshooting less on long distances.
    @Override
    protected void onTargetFound(final View view, final RecyclerView.State state, final RecyclerView.SmoothScroller.Action action) {
        final int viewCenterAxis = (view.getLeft() + view.getRight()) / 2;
        final int delta = viewCenterAxis - centerX;

        // Example with centerX 540: a view centered at 1400 gives delta 860, above 540, so tension
        // 1.5. One centered at 700 gives delta 160 and tension 2.0.
        final float tension = delta > centerX ? 1.5f : 2.0f;

        // Scrolls horizontally only, over 500 ms.
        action.update(delta, 0, 500, new OvershootInterpolator(tension));
    }
}
