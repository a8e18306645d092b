/*
 * Lists, for each dynamic theme attribute, the flag values that DynamicThemeApplier tests against
 * a view's stored attribute value, in the order they are tested. Every array starts with 0, which
 * hasFlag matches for any value; the applier has no value provider for flag 0, so that entry never
 * changes a view.
 */
package com.allenex.eventicious.services.theme;

import android.util.SparseArray;

import ooo.shpyu.R;

/**
 * Flag values that each dynamic attribute may combine, checked in this order.
 */
final class DynamicAttrValues {
	/**
	 * Flags are powers of two, so one attribute value can combine several: a background value of 5
	 * matches 1 and 4, tested in that order.
	 */
	private static final int[] backgroundValues = {0, 1, 2, 4, 8, 16, 32};
	private static final int[] textColorValues = {0, 1, 2, 4, 8, 16};
	private static final int[] textColorHintValues = {0, 1};
	private static final int[] imageTintValues = {0, 1, 2, 4, 8};
	private static final int[] backgroundTintValues = {0, 1, 2, 4};
	private static final int[] compoundDrawableTintValues = {0, 1, 2, 4};
	private static final int[] progressBarTintValues = {0, 1, 2, 4};
	private static final int[] switchTintValues = {0, 1, 2, 4};
	private static final int[] tabIndicatorColorValues = {0, 1, 2};
	private static final int[] loadingViewTintValues = {0, 1, 2, 4};

	/**
	 * Keyed by attribute resource id; the applier skips any stored attribute whose id has no entry
	 * here.
	 */
	static final SparseArray<int[]> valuesByAttr = new SparseArray<>();

	static {
		valuesByAttr.put(R.attr.dynamicBackground, backgroundValues);
		valuesByAttr.put(R.attr.dynamicTextColor, textColorValues);
		valuesByAttr.put(R.attr.dynamicTextColorHint, textColorHintValues);
		valuesByAttr.put(R.attr.dynamicImageTint, imageTintValues);
		valuesByAttr.put(R.attr.dynamicBackgroundTint, backgroundTintValues);
		valuesByAttr.put(R.attr.dynamicCompoundDrawableTint, compoundDrawableTintValues);
		valuesByAttr.put(R.attr.dynamicProgressBarTint, progressBarTintValues);
		valuesByAttr.put(R.attr.dynamicSwitchTint, switchTintValues);
		valuesByAttr.put(R.attr.dynamicTabIndicatorColor, tabIndicatorColorValues);
		valuesByAttr.put(R.attr.dynamicLoadingViewTint, loadingViewTintValues);
	}
}
