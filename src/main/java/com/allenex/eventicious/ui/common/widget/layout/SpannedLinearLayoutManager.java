/*
 * A LinearLayoutManager that sizes each child along the scroll axis to the RecyclerView's width or
 * height divided by spanRatio. It forces that size into every layout params it creates or accepts.
 */
package com.allenex.eventicious.ui.common.widget.layout;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class SpannedLinearLayoutManager extends LinearLayoutManager {

	private float spanRatio;

	public SpannedLinearLayoutManager(Context context, int orientation, boolean reverseLayout,
	                                  float spanRatio) {
		super(context, orientation, reverseLayout);
		this.spanRatio = spanRatio;
	}

	@Override
	public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
		// Params with a different size along the orientation fail this check and are
		// rebuilt through generateLayoutParams.
		final int size = getOrientation() == HORIZONTAL ? lp.width : lp.height;
		return super.checkLayoutParams(lp) && size == computeSpanSize();
	}

	@Override
	public RecyclerView.LayoutParams generateDefaultLayoutParams() {
		return applySpanSize(super.generateDefaultLayoutParams());
	}

	@Override
	public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
		return applySpanSize(super.generateLayoutParams(lp));
	}

	private RecyclerView.LayoutParams applySpanSize(RecyclerView.LayoutParams lp) {
		int spanSize = computeSpanSize();
		if (getOrientation() == HORIZONTAL) {
			lp.width = spanSize;
		} else {
			lp.height = spanSize;
		}
		return lp;
	}

	private int computeSpanSize() {
		final int dimension = getOrientation() == HORIZONTAL ? getWidth() : getHeight();
		// Example: a width of 1080 with spanRatio 2.5 gives 432 per child; before the first layout
		// the width is 0, so children get 0.
		return Math.round(dimension / spanRatio);
	}

	/**
	 * Children already laid out keep their old size until checkLayoutParams next checks them
	 * against the new ratio.
	 */
	public void setSpanRatio(float spanRatio) {
		this.spanRatio = spanRatio;
	}
}
