/*
 * Spaces the rows of a sectioned list using the adapter's section ranges. Every row gets fixed
 * side margins. Its top and bottom margins depend on where the row sits relative to its own range
 * and to the next position's range.
 */
package com.allenex.eventicious.ui.events.list;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allenex.eventicious.ui.common.adapter.RangeItemAdapter;
import com.allenex.eventicious.ui.common.utils.Dimens;
import com.allenex.eventicious.ui.model.stableid.StableIdProvider;

import kotlin.ranges.IntRange;

final class SectionSpacingDecoration extends RecyclerView.ItemDecoration
{
    private final RangeItemAdapter<? extends StableIdProvider, ? extends View> adapter;

    private final int leftMargin;
    private final int rightMargin;
    private final int headerTopMargin;
    private final int itemTopMargin;
    private final int headerBottomMargin;
    private final int itemBottomMargin;

    SectionSpacingDecoration(RangeItemAdapter<? extends StableIdProvider, ? extends View> adapter)
    {
        this.adapter            = adapter;

        // All sizes are converted from dp once, at construction.
        leftMargin              = Dimens.dpToPx(10f);
        rightMargin             = Dimens.dpToPx(10f);
        itemTopMargin           = Dimens.dpToPx(3f);
        headerTopMargin         = Dimens.dpToPx(10f);
        itemBottomMargin        = Dimens.dpToPx(3f);
        headerBottomMargin      = Dimens.dpToPx(16f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state)
    {
        final int itemPosition  = recyclerView.getChildAdapterPosition(view);

        // A position outside every range yields null, which the margin choices below check for.
        // Example with one range 2..4: position 0 gets no top margin, and position 1, with no
        // range while 2 has one, gets 16 dp below. Position 2 gets 10 dp on top, and positions 3
        // and 4 get 3 dp.
        final IntRange currentRange = adapter.getRange(itemPosition);
        final IntRange nextRange    = adapter.getRange(itemPosition + 1);

        // The first item of a section gets a larger top margin,
        // an item directly followed by a section gets a larger bottom margin
        outRect.set(leftMargin,
                    currentRange != null && currentRange.getFirst() == itemPosition
                    ? headerTopMargin
                    : itemPosition > 0 ? itemTopMargin : 0,
                    rightMargin,
                    currentRange == null && nextRange != null
                    ? headerBottomMargin
                    : itemBottomMargin);
    }
}
