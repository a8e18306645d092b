/*
 * Gives every row of a flat list 10 dp side margins and 3 dp at top and bottom, raised to 10 dp
 * above the first row and below the last.
 */
package com.allenex.eventicious.ui.events.list;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allenex.eventicious.ui.common.utils.Dimens;

final class SpacingDecoration extends RecyclerView.ItemDecoration
{
    private final int leftMargin;
    private final int rightMargin;
    private final int itemTopMargin;
    private final int itemBottomMargin;
    private final int firstItemTopMargin;
    private final int lastItemBottomMargin;

    SpacingDecoration()
    {
        leftMargin          = Dimens.dpToPx(10f);
        rightMargin         = Dimens.dpToPx(10f);
        itemTopMargin       = Dimens.dpToPx(3f);
        itemBottomMargin    = Dimens.dpToPx(3f);
        firstItemTopMargin  = Dimens.dpToPx(10f);
        lastItemBottomMargin= Dimens.dpToPx(10f);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        final int                   itemPosition= parent.getChildAdapterPosition(view);
        final RecyclerView.Adapter  adapter     = parent.getAdapter();
        // The item count is read on each call, so the larger bottom margin moves to whichever row
        // is last. Example with 3 rows: row 0 gets 10 dp above and 3 dp below, and row 2 gets 3 dp
        // above and 10 dp below; a single row gets 10 dp on both.
        final int                   listSize    = adapter != null
                                                ? adapter.getItemCount()
                                                : 0;

        // The first item gets a larger top margin and the last item a larger bottom margin
        outRect.set(leftMargin,
                    itemPosition == 0
                    ? firstItemTopMargin
                    : itemTopMargin,
                    rightMargin,

                    itemPosition == listSize - 1
                    ? lastItemBottomMargin
                    : itemBottomMargin);
    }
}
