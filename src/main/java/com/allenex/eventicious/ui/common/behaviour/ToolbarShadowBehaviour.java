/*
 * Pins a shadow view to an app bar's bottom edge and fades it out over the last pixels before the
 * bar fully collapses. Registration happens on the first layoutDependsOn call that sees an
 * AppBarLayout. The view's enabled state gates the fade. Below Lollipop, the view's visibility is
 * also switched, so it shows only when the bar is fully collapsed.
 */
package com.allenex.eventicious.ui.common.behaviour;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Changes visibility of a shadow below the toolbar as an opaque toolbar collapses.
 */
@Keep
public class ToolbarShadowBehaviour extends CoordinatorLayout.Behavior<View>
        implements AppBarLayout.OnOffsetChangedListener {

    private View view;

    public ToolbarShadowBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        if (view != null) {
            // Repositioned on every offset change so the view follows the moving bar.
            view.setY(layout.getBottom());
            if (view.isEnabled()) {
                // Example: scroll range 200, offset -190, shadow height 20 leaves 10 pixels, so
                // alpha is 0.5; at -200 alpha is 0. Alpha stays 1 while more than the shadow's
                // height remains.
                float toolbarHeightRemaining = (float) layout.getTotalScrollRange() - Math.abs(offset);
                if (view.getHeight() >= toolbarHeightRemaining) {
                    float alpha = toolbarHeightRemaining / view.getHeight();
                    view.setAlpha(alpha);
                } else {
                    view.setAlpha(1);
                }
            }
            // On Lollipop and later the view's visibility is never changed here.
            if (Math.abs(offset) >= layout.getTotalScrollRange()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

}
