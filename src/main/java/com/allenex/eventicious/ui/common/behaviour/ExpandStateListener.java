/*
 * Callback that reports whether an app bar is expanded.
 */
package com.allenex.eventicious.ui.common.behaviour;

import android.support.design.widget.AppBarLayout;

public interface ExpandStateListener {

    void onStateChanged(AppBarLayout appBarLayout, boolean isExpanded);
}
