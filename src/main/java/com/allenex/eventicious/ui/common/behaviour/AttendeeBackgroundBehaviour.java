/*
 * Keeps a view shifted down by a fixed pixel amount while an app bar is nearly expanded. The shift
 * shrinks one pixel for each pixel the bar scrolls. The first layoutDependsOn call that sees an
 * AppBarLayout stores the child and registers this object as that bar's offset listener; later
 * calls only report the dependency.
 */
package com.allenex.eventicious.ui.common.behaviour;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import ooo.shpyu.R;

/**
 * Translates a view down by a fixed offset that shrinks to zero as the AppBarLayout scrolls by that offset.
 */
@Keep
public class AttendeeBackgroundBehaviour extends CoordinatorLayout.Behavior<View>
        implements AppBarLayout.OnOffsetChangedListener {

    private View view;
    /**
     * Read once from a dimension resource, as whole pixels.
     */
    private final int maxOffset;

    public AttendeeBackgroundBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxOffset = context.getResources().getDimensionPixelOffset(R.dimen.space_40);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            if (view == null) {
                view = child;
                ((AppBarLayout) dependency).addOnOffsetChangedListener(this);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int offset) {
        if (view == null) {
            return;
        }
        // Example with maxOffset 100: an offset of -30 gives a translation of 70, and any offset
        // past -100 pins it at 0.
        if (Math.abs(offset) <= maxOffset) {
            view.setTranslationY(maxOffset - Math.abs(offset));
        } else {
            view.setTranslationY(0);
        }
    }

}
