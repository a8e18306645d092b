package com.allenex.eventicious.ui.common.widget.listeners;

import android.support.design.widget.TabLayout;

/**
 * A dummy implementation of the {@link TabLayout.OnTabSelectedListener} interface
 * that does nothing for each of the interface methods.
 */
public abstract class TabSelectedAdapter implements TabLayout.OnTabSelectedListener {

	/**
	 * Subclasses override only the tab callbacks they need; the others stay empty.
	 */
	@Override
	public void onTabSelected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}
}
