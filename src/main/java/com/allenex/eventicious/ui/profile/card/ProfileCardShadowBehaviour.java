/*
 * CoordinatorLayout behaviour that shows the toolbar shadow view only after the card has scrolled
 * far enough. On the first dependency check against the profile card scroll view, it captures the
 * shadow view and the card background, hides the shadow and starts listening to scrolling. It also
 * keeps the shadow pinned to the bottom of the app bar as the app bar moves.
 */
package com.allenex.eventicious.ui.profile.card;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.behaviour.ToolbarShadowBehaviour;

import ooo.shpyu.R;

@Keep
final class ProfileCardShadowBehaviour extends ToolbarShadowBehaviour {
    private View view;
    private View backgroundView;

    public ProfileCardShadowBehaviour(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(final CoordinatorLayout parent, final View child, final View dependency) {
        if (dependency.getId() == R.id.profile_card_scroll_view) {
            // Runs until both views are captured; if the scroll view has no child yet,
            // backgroundView stays null and this block runs again on later checks, replacing the
            // listener.
            if (view == null || backgroundView == null) {
                view = child;

                final NestedScrollView ccrollView = (NestedScrollView) dependency;
                if (ccrollView.getChildCount() > 0) {
                    // The background is looked up inside the scroll view's first direct child.
                    final ViewGroup transform = (ViewGroup) ccrollView.getChildAt(0);
                    backgroundView = transform.findViewById(R.id.profile_card_background);
                }

                setVisible(false);
                ccrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    if (backgroundView != null) {
                        // The shadow shows once scrolling reaches the background's top, e.g. with
                        // top 300, scrollY 250 hides it and 300 shows it.
                        setVisible(Math.abs(scrollY) >= backgroundView.getTop());
                    }
                });
            }

            // Returning true declares the dependency on the scroll view.
            return true;
        }

        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int offset) {
        if (view != null) {
            view.setY(appBarLayout.getBottom());
        }
    }

    private void setVisible(final boolean visible) {
        if (view == null) {
            return;
        }

        // The enabled state always follows visibility; before Lollipop the view is also hidden or
        // shown.
        view.setEnabled(visible);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
