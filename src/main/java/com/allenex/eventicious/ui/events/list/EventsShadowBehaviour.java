/*
 * CoordinatorLayout behavior for a shadow view under the app bar. It binds to the first
 * AppBarLayout it sees, keeps the shadow's top at the bar's bottom and enables it only while the
 * bar is fully collapsed. A sticky list header reports its position through onPositionChanged;
 * while that position lies within the shadow's own height the shadow's alpha scales with it,
 * otherwise the full alpha from resources applies. Before Lollipop, visibility is toggled along
 * with the enabled state.
 */
package com.allenex.eventicious.ui.events.list;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import lib.sticky.header.list.view.listener.HeaderPositionListener;
import ooo.shpyu.R;

@Keep
final class EventsShadowBehaviour extends CoordinatorLayout.Behavior<View> implements HeaderPositionListener, AppBarLayout.OnOffsetChangedListener {

	private final float shadowAlpha;

	private View view;
	private AppBarLayout appBarLayout;
	private int headerY;
	private boolean appBarCollapsed;

	public EventsShadowBehaviour(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		final TypedValue value = new TypedValue();
		context.getResources().getValue(R.dimen.shadow_alpha, value, true);
		shadowAlpha = value.getFloat();
	}

	@Override
	public boolean layoutDependsOn(final CoordinatorLayout parent, final View child, final View dependency) {
		// Only the first AppBarLayout is bound and its listener added once; later calls return
		// false.
		if ((appBarLayout == null) && (dependency instanceof AppBarLayout)) {
			view = child;
			appBarLayout = (AppBarLayout)dependency;
			appBarLayout.addOnOffsetChangedListener(this);
			return true;
		}

		return false;
	}

	@Override
	public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
		if ((appBarLayout != null) && (view != null)) {
			view.setY(appBarLayout.getBottom());

			// Collapsed once the offset reaches the total scroll range: with a range of 200, an
			// offset of −200 counts and −150 does not.
			final boolean atTop = Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange();
			appBarCollapsed = atTop;

			if (atTop) {
				// While the header controls the shadow, enabling is left to onPositionChanged.
				if (!headerControlsShadow()) {
					view.setEnabled(true);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						view.setVisibility(View.VISIBLE);
					}
				}
			} else {
				view.setEnabled(false);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
					view.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onPositionChanged(final long uptimeMills, final int versionCode, final int y) {
		headerY = y;

		if (view != null) {
			final int headerHeight = view.getHeight();
			if (headerControlsShadow()) {
				// Alpha grows with the header position: shadowAlpha 0.2, height 8 px and y 4 give
				// 0.1.
				view.setAlpha(shadowAlpha * ((float) y / headerHeight));
			} else {
				view.setAlpha(shadowAlpha);
				if (appBarCollapsed) {
					view.setEnabled(true);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						view.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	private boolean headerControlsShadow() {
		if (view != null) {
			final int headerHeight = view.getHeight();
			// The shadow's own height sets the range: y from 0 to height − 1 counts, negative or
			// larger values do not.
			return (headerY >= 0 && headerY < headerHeight);
		} else {
			return false;
		}
	}
}
