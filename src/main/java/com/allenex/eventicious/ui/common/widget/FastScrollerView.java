package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import ooo.shpyu.R;

public class FastScrollerView extends xyz.danoz.recyclerviewfastscroller.AbsRecyclerViewFastScroller {
    private xyz.danoz.recyclerviewfastscroller.calculation.progress.VerticalScrollProgressCalculator progressCalculator;
    private xyz.danoz.recyclerviewfastscroller.calculation.position.VerticalScreenPositionCalculator positionMapper;

    public FastScrollerView(final Context context) {
        super(context);
    }

    public FastScrollerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCreateScrollProgressCalculator() {
        // The progress calculator and the position mapper share one range, from 0 to the height of
        // the bar less the height of the drawn handle (the handle frame itself is as tall as the bar).
        final xyz.danoz.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider range = new xyz.danoz.recyclerviewfastscroller.calculation.VerticalScrollBoundsProvider(0.0F, mBar.getHeight() - ((android.view.ViewGroup) mHandle).getChildAt(0).getHeight());

        progressCalculator = new xyz.danoz.recyclerviewfastscroller.calculation.progress.VerticalLinearLayoutManagerScrollProgressCalculator(range);
        positionMapper = new xyz.danoz.recyclerviewfastscroller.calculation.position.VerticalScreenPositionCalculator(range);
    }

    @Override
    protected xyz.danoz.recyclerviewfastscroller.calculation.progress.TouchableScrollProgressCalculator getScrollProgressCalculator() {
        // Null until onCreateScrollProgressCalculator() has run.
        return progressCalculator;
    }

    @Override
    public void moveHandleToPosition(final float progress) {
        // Ignored until onCreateScrollProgressCalculator() has built the mapper, and while a layout pass is in progress.
        if (positionMapper == null || isInLayout()) {
            return;
        }

        mHandle.setY(positionMapper.getYPositionFromScrollProgress(progress));
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.v_fast_scroller;
    }
}
