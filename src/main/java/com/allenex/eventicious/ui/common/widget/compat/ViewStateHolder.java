/*
 * Saves and restores one piece of Parcelable state in a SparseArray under an id, with a
 * StateProvider producing and consuming that state.
 */
package com.allenex.eventicious.ui.common.widget.compat;

import android.os.Parcelable;
import android.util.SparseArray;

public class ViewStateHolder {

	private static int nextGeneratedId = Integer.MIN_VALUE; // ids handed out to new holders, counting up

	private final StateProvider stateProvider;

	/**
	 * Each new holder takes the next generated id: the first gets Integer.MIN_VALUE and the second
	 * Integer.MIN_VALUE + 1; setViewId replaces it.
	 */
	private int viewId = nextGeneratedId++;

	public ViewStateHolder(StateProvider stateProvider) {
		this.stateProvider = stateProvider;
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public int getViewId() {
		return viewId;
	}

	public void saveHierarchyState(SparseArray<Parcelable> container) {
		final Parcelable state = stateProvider.saveState();
		if (state != null) {
			container.put(viewId, state);
		}
	}

	public void restoreHierarchyState(SparseArray<Parcelable> container) {
		final Parcelable state = container.get(viewId);
		if (state != null) {
			stateProvider.restoreState(state);
		}
	}

	public interface StateProvider {

		Parcelable saveState();

		void restoreState(Parcelable state);
	}
}
