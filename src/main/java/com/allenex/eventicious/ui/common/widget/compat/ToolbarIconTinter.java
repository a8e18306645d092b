package com.allenex.eventicious.ui.common.widget.compat;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;

/**
 * A helper method used to tint navigation icon of a {@link Toolbar}.
 */
public final class ToolbarIconTinter {

	public static void setNavigationIconTint(Toolbar toolbar, int tintColor) {
		// The single color is used for every state.
		setNavigationIconTint(toolbar, ColorStateList.valueOf(tintColor));
	}

	public static void setNavigationIconTint(Toolbar toolbar, ColorStateList tint) {
		if (toolbar.getNavigationIcon() == null) {
			return;
		}
		final Drawable navigationIcon = toolbar.getNavigationIcon();
		// Mutating first keeps the tint off other users of the same icon drawable.
		final Drawable drawable = DrawableCompat.wrap(navigationIcon.mutate());
		// Put the wrapped drawable on the toolbar unless the icon is a LayerDrawable
		if (navigationIcon != drawable && !(navigationIcon instanceof LayerDrawable)) {
			toolbar.setNavigationIcon(drawable);
		}
		DrawableCompat.setTintList(drawable, tint);
		// Drawables are not redrawn on their own after a tint change on these versions.
		if (Build.VERSION.SDK_INT <= 23) {
			// Force an invalidation on API 23 and below
			drawable.invalidateSelf();
		}
	}

}
