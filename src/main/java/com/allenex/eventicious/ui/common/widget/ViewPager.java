/*
 * A pager whose swiping can be switched off, and whose pages get their saved view state back even
 * when they are added after a state restore.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

public class ViewPager extends android.support.v4.view.ViewPager {

    private boolean swipeEnabled = true;
    private SparseArray<Parcelable> hierarchyState;

    public ViewPager(Context ctx) {
        super(ctx);
    }

    public ViewPager(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        super.dispatchRestoreInstanceState(container);
        // The container is kept so that pages the adapter adds later can restore from it.
        hierarchyState = container;
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
        // Each added child restores from the last restored container, for as long as the pager
        // lives.
        if (hierarchyState != null) {
            child.restoreHierarchyState(hierarchyState);
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An IllegalArgumentException from the base touch handling drops the event
        try {
            // With swiping off, both this and the intercept return false, so the pager ignores
            // drags and its children still get their touches.
            return swipeEnabled && super.onTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return swipeEnabled && super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }
}
