/*
 * A menu action view that shows either the item's icon or its title, and can swap that view for an
 * indeterminate progress bar. onMenuItemSet records the item and picks icon or title. showProgress
 * and hideProgress repeat that same choice to decide which view to hide or bring back. Tint and
 * enabled state are applied to all three child views.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.Keep;
import android.support.v4.widget.ImageViewCompat;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.menu.MenuItemActionView;
import com.brarotix.progresstint.ProgressBarTintKt;

import ooo.shpyu.R;

@Keep
public class ProgressMenuView extends MenuItemActionView {
    private final android.widget.TextView titleView;
    private final ImageView iconView;
    private final ProgressBar progressBar;

    private MenuItem menuItem;

    public ProgressMenuView(final Context context) {
        this(context, null);
    }

    public ProgressMenuView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.actionButtonStyle);
    }

    public ProgressMenuView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.v_progress_menu, this);

        titleView = (android.widget.TextView) findViewById(android.R.id.title);
        // This is the same package's ImageView, so bitmap icons get its rounding when a corner
        // radius is styled.
        iconView = (ImageView) findViewById(android.R.id.icon);
        progressBar = (ProgressBar) findViewById(android.R.id.progress);
    }

    @Override
    protected void onMenuItemSet(final MenuItem menuItem) {
        super.onMenuItemSet(menuItem);
        this.menuItem = menuItem;

        // An icon takes precedence over the title, and only one of the two is visible at a time.
        if (menuItem.getIcon() != null) {
            iconView.setImageDrawable(menuItem.getIcon());
            iconView.setVisibility(VISIBLE);
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(menuItem.getTitle());
            titleView.setVisibility(VISIBLE);
            iconView.setVisibility(GONE);
        }
    }

    @Override
    public void setTint(final ColorStateList tint) {
        super.setTint(tint);

        titleView.setTextColor(tint);
        ImageViewCompat.setImageTintList(iconView, tint);
        ProgressBarTintKt.setIndeterminateTintList(progressBar, tint);
    }

    public void showProgress() {
        ViewAnimations.show(progressBar, ViewAnimations.DEFAULT);

        // If no item is set yet, or the item has no icon, the title is the view that gets hidden.
        if (menuItem != null && menuItem.getIcon() != null) {
            iconView.setVisibility(GONE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    public void hideProgress() {
        // The bar disappears at once, while the icon or title is brought back through
        // ViewAnimations.
        progressBar.setVisibility(GONE);

        if (menuItem != null && menuItem.getIcon() != null) {
            ViewAnimations.show(iconView, ViewAnimations.DEFAULT);
        } else {
            ViewAnimations.show(titleView, ViewAnimations.DEFAULT);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Passed on to all three children so their appearance follows the enabled state of the
        // action view.
        super.setEnabled(enabled);

        iconView.setEnabled(enabled);
        titleView.setEnabled(enabled);
        progressBar.setEnabled(enabled);
    }
}
