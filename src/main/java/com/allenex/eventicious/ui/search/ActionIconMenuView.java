/*
 * Menu action view that shows a menu item's icon in an image view inflated from its own layout.
 * The icon is copied from the menu item when the item is assigned. The icon is tinted with the
 * same color list that is passed to the base view.
 */
package com.allenex.eventicious.ui.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.Keep;
import android.support.v4.widget.ImageViewCompat;
import android.util.AttributeSet;
import android.view.MenuItem;

import com.allenex.eventicious.ui.common.menu.MenuItemActionView;
import com.allenex.eventicious.ui.common.widget.ImageView;

import ooo.shpyu.R;

/**
 * An action item view with a configurable icon.
 */
@Keep
public final class ActionIconMenuView extends MenuItemActionView {

    private final ImageView imageView;

    public ActionIconMenuView(final Context context) {
        this(context, null);
    }

    public ActionIconMenuView(final Context context, final AttributeSet attrs) {
        // Uses the theme's action button style as the default, so the view is styled like a
        // standard toolbar action button.
        this(context, attrs, R.attr.actionButtonStyle);
    }

    public ActionIconMenuView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_action_icon, this);

        // The lookup must come after the inflate call, because the icon view exists only once the
        // layout has been added to this view.
        imageView = ImageView.class.cast(findViewById(R.id.menu_icon));
    }

    @Override
    public void setTint(final ColorStateList tint) {
        super.setTint(tint);

        ImageViewCompat.setImageTintList(imageView, tint);
    }

    @Override
    protected void onMenuItemSet(final MenuItem menuItem) {
        super.onMenuItemSet(menuItem);

        imageView.setImageDrawable(menuItem.getIcon());
    }
}
