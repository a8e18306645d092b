/*
 * Contract for a header that exposes its layout params and its tab layout height, plus a default
 * method that sets its app bar scroll flags.
 */
package com.allenex.eventicious.ui.common.behaviour;

import android.support.design.widget.AppBarLayout;
import android.view.ViewGroup;

public interface CollapsibleHeaderHost {

    ViewGroup.LayoutParams getLayoutParams();

    /**
     * A value of exactly SCROLL becomes SCROLL plus EXIT_UNTIL_COLLAPSED; any other value becomes
     * plain SCROLL. Params of any other type are left alone.
     */
    default void applyScrollFlags(int flags) {
        int scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL;
        if (flags == AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL) {
            scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED;
        }

        if (getLayoutParams() instanceof AppBarLayout.LayoutParams) {
            ((AppBarLayout.LayoutParams) getLayoutParams()).setScrollFlags(scrollFlags);
        }
    }

    int getTabLayoutHeight();

}
