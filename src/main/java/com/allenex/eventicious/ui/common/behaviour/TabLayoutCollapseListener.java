/*
 * Animates the tab views as an app bar scrolls past the point where only the tab layout's height
 * is still showing. On each offset change it works out whether the bar is in that final stretch
 * and how far through it, as a progress value. updateTabs then either moves each tab's icon, text
 * and badge toward a single row by that progress, or resets them. The host supplies the tab layout
 * height. Each tab's custom view is cast to BadgeTabView and must contain icon, text and badge
 * children.
 */
package com.allenex.eventicious.ui.common.behaviour;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.pager.BadgeTabView;

import ooo.shpyu.R;

/**
 * Collapses a {@link TabLayout} in a toolbar into a row.
 */
public final class TabLayoutCollapseListener implements AppBarLayout.OnOffsetChangedListener {

    private final CollapsibleHeaderHost tabLayoutHost;
    private final TabLayout tabLayout;
    private final int horizontalPadding;
    private final int maxTranslation;
    private final int badgeSpacing;

    public TabLayoutCollapseListener(CollapsibleHeaderHost tabLayoutHost, TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        this.tabLayoutHost = tabLayoutHost;
        // Negative so the text moves upward; it is the full vertical shift, reached at progress 1.
        maxTranslation = -tabLayout.getContext().getResources().getDimensionPixelSize(R.dimen.space_6);
        horizontalPadding = tabLayout.getContext().getResources().getDimensionPixelSize(R.dimen.space_6);
        badgeSpacing = tabLayout.getResources().getDimensionPixelOffset(R.dimen.space_2);
    }

    @Override
    public void onOffsetChanged(AppBarLayout layout, int offset) {
        int tabLayoutHeight = tabLayoutHost.getTabLayoutHeight();
        int headerMinHeight = layout.getContext().getResources().getDimensionPixelSize(R.dimen.details_header_min_height);
        // The offset at which only the tab layout's height of the bar remains visible.
        int layoutOffset = -(layout.getHeight() - tabLayoutHeight);
        // Simplifies to (offset + height - tabHeight) / (minHeight - tabHeight). Example: height
        // 400, tab height 150, min height 100 gives layoutOffset -250. An offset of -275 gives -25
        // / -50 = 0.5, and an offset of -300 gives 1.
        float progress = ((float) offset - layoutOffset) / (-(layout.getHeight() - headerMinHeight) - layoutOffset);
        // Past layoutOffset, less than the tab layout's height of the bar remains on screen.
        boolean collapsed = offset < layoutOffset;

        // Once collapsed with the tab layout GONE, updates are skipped; a not-collapsed state
        // still resets the tabs.
        if (tabLayout.getVisibility() != View.GONE || !collapsed) {
            updateTabs(collapsed, progress);
        }
    }

    private void updateTabs(boolean isCollapsed, float progress) {
        ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams) tabLayout.getLayoutParams();
        if (isCollapsed) {
            // Runs linearly from 0 to maxTranslation as progress goes from 0 to 1.
            int tabTextTranslation = (int) (maxTranslation * progress);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    BadgeTabView view = (BadgeTabView) tab.getCustomView();
                    if (view != null) {
                        View icon = view.findViewById(android.R.id.icon);
                        View text = view.findViewById(android.R.id.text1);
                        View badge = view.findViewById(R.id.badge);
                        int badgeWidth = 0;
                        // A hidden badge counts as zero width, so the text padding stays at
                        // horizontalPadding and the badge's X target reduces to sitting just after
                        // the text.
                        if (badge.getVisibility() == View.VISIBLE) {
                            // Space after the badge.
                            badgeWidth = badge.getWidth() + badgeSpacing * 2;
                        }

                        // Moves the badge's left edge to text right plus spacing minus badgeWidth,
                        // inside the text's span. The right padding computed below widens the text
                        // to make room for it.
                        int desiredBadgeTranslation = -badgeWidth + text.getRight() + badgeSpacing - badge.getLeft();
                        // Centres the badge vertically on the text, then adds the same upward
                        // shift the text gets.
                        int desiredBadgeTranslationY =
                                (text.getTop() + text.getBottom() - badge.getHeight()) / 2 - badge.getTop()
                                        + maxTranslation;

                        int badgeTranslation = (int) (desiredBadgeTranslation * progress);
                        int badgeTranslationY = (int) (desiredBadgeTranslationY * progress);

                        // The right padding grows as badgeWidth times progress, but never drops
                        // below horizontalPadding.
                        int textPadding = horizontalPadding;
                        float widthWithPadding = badgeWidth * progress;
                        if (widthWithPadding > horizontalPadding) {
                            textPadding = (int) widthWithPadding;
                        }

                        // At progress 1 the icon is fully transparent and scaled to nothing.
                        float inverseProgress = 1 - progress;
                        icon.setAlpha(inverseProgress);
                        icon.setScaleY(inverseProgress);
                        icon.setScaleX(inverseProgress);
                        text.setTranslationY(tabTextTranslation);
                        text.setPadding(horizontalPadding, 0, textPadding, 0);
                        badge.setTranslationY(badgeTranslationY);
                        badge.setTranslationX(badgeTranslation);
                    }
                }
            }
        } else {
            // Resets every tab to neutral values. This includes the text's X translation, which
            // the collapsed branch never sets.
            toolbarParams.setMargins(0, 0, 0, 0);

            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    BadgeTabView view = (BadgeTabView) tab.getCustomView();
                    if (view != null) {
                        View icon = view.findViewById(android.R.id.icon);
                        View text = view.findViewById(android.R.id.text1);
                        View badge = view.findViewById(R.id.badge);
                        icon.setAlpha(1);
                        icon.setScaleY(1);
                        icon.setScaleX(1);
                        text.setTranslationY(0);
                        text.setTranslationX(0);
                        text.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                        badge.setTranslationY(0);
                        badge.setTranslationX(0);
                    }
                }
            }
        }
    }

}
