/*
 * Renders one square menu tile with a title, an icon and a badge dot. Construction applies the
 * app's view styler, inflates the item layout into the view, and looks up the three child views
 * once; the setters afterwards only change what those children show. Height is forced to follow
 * the width given during measure.
 */
package com.allenex.eventicious.ui.menu.items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.app.badge.BadgeCounter;
import com.allenex.eventicious.ui.common.widget.FrameLayout;

import ooo.shpyu.R;

public final class MenuItemView extends FrameLayout {

    private final TextView titleView;
    private final ImageView iconView;
    private final ImageView badgeView;

    public MenuItemView(@NonNull final Context context) {
        this(context, null);
    }

    public MenuItemView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        // The default style attribute lets a theme style every menu item without per-view
        // attributes.
        this(context, attrs, R.attr.menuItemStyle);
    }

    public MenuItemView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Styling runs before inflation, and the setPadding call below then resets padding to zero
        // whatever the style or attributes set.
        App.getApp(context).getAppComponent().getViewStyler().applyStyle(this, attrs, defStyle, 0);
        // Match-parent in both directions, so the tile takes the space its parent gives it.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        inflate(context, R.layout.v_menu_item, this);
        setPadding(0, 0, 0, 0);

        titleView = (TextView) findViewById(R.id.menu_item_title);
        iconView = (ImageView) findViewById(R.id.menu_item_icon);
        badgeView = (ImageView) findViewById(R.id.menu_item_badge);
    }

    public void setTitle(@StringRes final int titleRes) {
        titleView.setText(titleRes);
    }

    public void setTitle(@NonNull final String title) {
        titleView.setText(title);
    }

    public void setIcon(@DrawableRes final int iconRes) {
        iconView.setImageResource(iconRes);
    }

    public void setIcon(@Nullable final Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    /**
     * Only visibility depends on the counter; the count itself is never shown. INVISIBLE rather
     * than GONE keeps the badge's space, so the title and icon do not shift when it toggles.
     */
    public void setBadge(@NonNull final BadgeCounter counter) {
        if (counter.isEmpty()) {
            badgeView.setVisibility(View.INVISIBLE);
        } else {
            badgeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The parent's height spec is discarded: for a width spec of exactly 120px the view is
     * measured as 120 by 120.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The width spec is used for both dimensions so the item stays square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
