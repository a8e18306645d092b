/*
 * Extends the default app bar behaviour with an on/off switch and an early stop for flings. While
 * the flag is false, the bar refuses both direct drags and nested scrolls from a scrolling child,
 * so it stays at its current offset. The static helper finds the instance attached to a given bar
 * through its coordinator layout params and sets the same flag. Separately, both nested-scroll
 * callbacks stop a non-touch nested scroll once the bar sits at either end of its range.
 */
package com.allenex.eventicious.ui.common.behaviour;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

@Keep
public class AppBarLayoutBehavior extends AppBarLayout.Behavior {

    /**
     * Read by both the drag callback and onStartNestedScroll; it starts true, so the bar behaves
     * normally until someone disables it.
     */
    private boolean enabled = true;

    public AppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBarLayout) {
                // Checked on every drag attempt, so a change made through setEnabled applies to
                // the next gesture without re-registering the callback.
                return enabled;
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child,
            View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Short-circuits before super, so while disabled no nested scroll starts for this bar.
        return enabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout,
            AppBarLayout child,
            View target,
            int dxConsumed,
            int dyConsumed,
            int dxUnconsumed,
            int dyUnconsumed,
            int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                type);
        stopNestedScrollIfNeeded(dyUnconsumed, child, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
            AppBarLayout child,
            View target,
            int dx,
            int dy,
            int[] consumed,
            int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        stopNestedScrollIfNeeded(dy, child, target, type);
    }

    /**
     * Only flings are stopped; touch scrolls pass through. Example with a total scroll range of
     * 300: dy below 0 at offset 0 means the bar is fully expanded, and dy above 0 at offset -300
     * means it is fully collapsed. In both cases the fling's nested scroll is ended, because the
     * bar cannot move further that way.
     */
    private void stopNestedScrollIfNeeded(int dy, AppBarLayout child, View target, int type) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            int currOffset = getTopAndBottomOffset();
            if ((dy < 0 && currOffset == 0) || dy > 0 && currOffset == -child.getTotalScrollRange()) {
                ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH);
            }
        }
    }

    /**
     * Does nothing, and throws nothing, unless the bar lies in a CoordinatorLayout and its
     * behaviour is this class.
     */
    public static void setEnabled(AppBarLayout appBarLayout, boolean enabled) {
        if (appBarLayout.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)appBarLayout.getLayoutParams();
            if (params.getBehavior() instanceof AppBarLayoutBehavior) {
                ((AppBarLayoutBehavior)params.getBehavior()).setEnabled(enabled);
            }
        }
    }
}
