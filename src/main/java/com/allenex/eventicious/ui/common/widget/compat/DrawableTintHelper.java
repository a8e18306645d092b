package com.allenex.eventicious.ui.common.widget.compat;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.support.v7.widget.DrawableUtils;

final class DrawableTintHelper {

	/**
	 * Shared by all views; holds at most six filters.
	 */
	private static final ColorFilterCache colorFilterCache = new ColorFilterCache(6);

	private static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

	static void applyTint(Drawable drawable, TintInfo tint, int[] state) {
		// Tinting a different instance would not change the drawn background, so nothing is done.
		if (DrawableUtils.canSafelyMutateDrawable(drawable) && drawable.mutate() != drawable) {
			// mutate() returned another instance, so this drawable is left untouched
			return;
		}

		if (tint.hasTintList || tint.hasTintMode) {
			// A null list with a mode gives a null filter, which clears any previous filter.
			drawable.setColorFilter(createTintFilter(
					tint.hasTintList ? tint.tintList : null,
					tint.hasTintMode ? tint.tintMode : DEFAULT_TINT_MODE,
					state));
		} else {
			// Else, we'll clear any previous tint
			drawable.clearColorFilter();
		}

		if (Build.VERSION.SDK_INT <= 23) {
			// Force an invalidation on API 23 and below
			drawable.invalidateSelf();
		}
	}

	private static PorterDuffColorFilter createTintFilter(ColorStateList tint, PorterDuff.Mode tintMode,
	                                                      int[] state) {
		if (tint == null || tintMode == null) {
			// If any of the parameters are null, we won't be able to tint the drawable
			return null;
		}
		// Transparent is used when no color matches the current state.
		final int color = tint.getColorForState(state, Color.TRANSPARENT);
		// Now return a mode-tinted color filter using the color
		return getTintFilter(color, tintMode);
	}

	private static PorterDuffColorFilter getTintFilter(int color, PorterDuff.Mode tintMode) {
		PorterDuffColorFilter filter = colorFilterCache.getFilter(color, tintMode);
		// On a cache miss a new filter is created and stored.
		if (filter == null) {
			filter = new PorterDuffColorFilter(color, tintMode);
			colorFilterCache.putFilter(color, tintMode, filter);
		}
		return filter;
	}

	/**
	 * Any value without a case, including -1, returns defaultMode.
	 */
	static PorterDuff.Mode parseTintMode(int value, PorterDuff.Mode defaultMode) {
		switch (value) {
			case 3:
				return PorterDuff.Mode.SRC_OVER;
			case 5:
				return PorterDuff.Mode.SRC_IN;
			case 9:
				return PorterDuff.Mode.SRC_ATOP;
			case 14:
				return PorterDuff.Mode.MULTIPLY;
			case 15:
				return PorterDuff.Mode.SCREEN;
			case 16:
				return PorterDuff.Mode.ADD;
			default:
				return defaultMode;
		}
	}

	/**
	 * An LRU cache of {@link PorterDuffColorFilter}s keyed by color and mode.
	 */
	private static class ColorFilterCache extends LruCache<Integer, PorterDuffColorFilter> {

		private ColorFilterCache(int maxSize) {
			super(maxSize);
		}

		PorterDuffColorFilter getFilter(int color, PorterDuff.Mode mode) {
			return get(generateCacheKey(color, mode));
		}

		PorterDuffColorFilter putFilter(int color, PorterDuff.Mode mode, PorterDuffColorFilter filter) {
			return put(generateCacheKey(color, mode), filter);
		}

		/**
		 * Ints wrap on overflow. Example: color 0 gives 31 * 31 + mode.hashCode() = 961 +
		 * mode.hashCode().
		 */
		private static int generateCacheKey(int color, PorterDuff.Mode mode) {
			int hashCode = 1;
			hashCode = 31 * hashCode + color;
			hashCode = 31 * hashCode + mode.hashCode();
			return hashCode;
		}
	}
}
