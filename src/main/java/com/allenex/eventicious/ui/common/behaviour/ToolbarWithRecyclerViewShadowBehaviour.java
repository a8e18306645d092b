/*
 * Keeps a shadow view below an app bar and switches it on whenever a RecyclerView is scrolled away
 * from its top. The first RecyclerView seen in layoutDependsOn is stored, the shadow is hidden,
 * and a scroll listener updates it on each scroll. Its position follows the app bar through
 * onDependentViewChanged, and only the AppBarLayout is reported as a dependency.
 */
package com.allenex.eventicious.ui.common.behaviour;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a shadow below the toolbar while the recycler view is scrolled away from the top.
 */
@Keep
public class ToolbarWithRecyclerViewShadowBehaviour extends CoordinatorLayout.Behavior<View> {

    private RecyclerView recyclerView;

    public ToolbarWithRecyclerViewShadowBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // Runs once; any later RecyclerView is ignored.
        if (recyclerView == null && dependency instanceof RecyclerView) {
            setVisible(child, false);
            recyclerView = (RecyclerView) dependency;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The offset is 0 at the top, so the shadow is on whenever any content has
                    // scrolled past it.
                    setVisible(child, recyclerView.computeVerticalScrollOffset() > 0);
                }
            });
        }
        // The RecyclerView is used only for the listener; true is returned for the app bar alone.
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            // Returning true tells the coordinator the child's position changed.
            child.setY(dependency.getBottom());
            return true;
        }
        return false;
    }

    /**
     * The enabled flag holds the state on every version; only below Lollipop is visibility
     * switched too.
     */
    private void setVisible(View view, boolean visible) {
        view.setEnabled(visible);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
