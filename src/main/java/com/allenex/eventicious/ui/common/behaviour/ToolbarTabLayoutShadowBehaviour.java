/*
 * Shows a shadow view at a fixed alpha once an app bar has scrolled past a configured offset. When
 * a tab layout inside the bar collapses, it fades the shadow out as the bar reaches the minimum
 * header height. Layout attributes supply the offset and an optional tab layout id; the minimum
 * height and the alpha come from resources. The first AppBarLayout seen in layoutDependsOn is
 * bound, and the shadow starts hidden.
 */
package com.allenex.eventicious.ui.common.behaviour;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Keep;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.allenex.eventicious.AttrStyles;

import ooo.shpyu.R;

/**
 * Changes visibility of a shadow below the toolbar and a tab layout below as an opaque toolbar collapses.
 */
@Keep
public class ToolbarTabLayoutShadowBehaviour extends CoordinatorLayout.Behavior<View>
        implements AppBarLayout.OnOffsetChangedListener {

    private final int tabLayoutId;
    private final int scrollOffset;
    private final int headerMinHeight;
    private final float shadowAlpha;

    private View tabLayout;
    private View view;

    public ToolbarTabLayoutShadowBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray styles = context.obtainStyledAttributes(attrs, AttrStyles.Styleable.ToolbarTabLayoutShadowBehaviour);
        // Index 0 holds the scroll offset, defaulting to 0; index 1 holds the tab layout id, where
        // -1 means none. The array is recycled right after both reads.
        scrollOffset = styles.getDimensionPixelOffset(0, 0);
        tabLayoutId = styles.getResourceId(1, -1);
        styles.recycle();
        headerMinHeight = context.getResources().getDimensionPixelOffset(R.dimen.details_header_min_height);
        TypedValue shadowAlphaValue = new TypedValue();
        // Reads the resource's raw float value instead of a pixel size, so it can serve as an
        // alpha.
        context.getResources().getValue(R.dimen.shadow_alpha, shadowAlphaValue, true);
        shadowAlpha = shadowAlphaValue.getFloat();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            if (view == null) {
                view = child;
                view.setAlpha(0);
                final AppBarLayout appBarLayout = (AppBarLayout) dependency;
                appBarLayout.addOnOffsetChangedListener(this);
                if (tabLayoutId != -1) {
                    // Looked up only once. If no view matches, it stays null and only the offset
                    // rule applies.
                    tabLayout = appBarLayout.findViewById(tabLayoutId);
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int offset) {
        if (view != null) {
            // The comparison is strict, so the shadow stays hidden when the offset equals
            // scrollOffset exactly.
            if (Math.abs(offset) > scrollOffset) {
                view.setAlpha(shadowAlpha);
            } else {
                view.setAlpha(0);
            }

            // isLaidOut ensures the tab layout's height has been measured before it is used.
            if (tabLayout != null && tabLayout.isLaidOut()) {
                int tabLayoutHeight = tabLayout.getHeight();
                int layoutOffset = -(layout.getHeight() - tabLayoutHeight);
                // 0 where only the tab layout's height of the bar remains, and 1 where only
                // headerMinHeight remains.
                float progress =
                        ((float) offset - layoutOffset) / (-(layout.getHeight() - headerMinHeight) - layoutOffset);

                if (offset < layoutOffset && tabLayout.getVisibility() != View.GONE) {
                    // Overrides the alpha set above. Example: shadowAlpha 0.2 at progress 0.5
                    // gives 0.1.
                    view.setAlpha(shadowAlpha - shadowAlpha * progress);
                }
            }
        }
    }
}
