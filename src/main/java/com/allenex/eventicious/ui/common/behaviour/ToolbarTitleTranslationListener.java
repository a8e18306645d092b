/*
 * Moves a view so it tracks an anchor view while the app bar scrolls, and clears the shift once
 * the bar is fully collapsed.
 */
package com.allenex.eventicious.ui.common.behaviour;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

public final class ToolbarTitleTranslationListener implements AppBarLayout.OnOffsetChangedListener {

    private final Toolbar toolbar;
    private final View translatedView;
    private final View anchorView;

    public ToolbarTitleTranslationListener(Toolbar toolbar, View translatedView, View anchorView) {
        this.toolbar = toolbar;
        this.translatedView = translatedView;
        this.anchorView = anchorView;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            translatedView.setTranslationY(0);
        } else {
            // Anchor top plus half the translated view's height and half the toolbar's height.
            // Adding the negative offset lets the position rise with the anchor.
            float anchorTop = anchorView.getTop() + translatedView.getHeight() / 2f + toolbar.getHeight() / 2f;
            float offset = anchorTop + verticalOffset;
            // Negative targets clamp to 0, and the reset is written only while the current
            // translation is positive.
            if (offset >= 0) {
                translatedView.setTranslationY(offset);
            } else if (translatedView.getTranslationY() > 0) {
                translatedView.setTranslationY(0);
            }
        }
    }
}
