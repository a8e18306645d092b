/*
 * Item decoration that adds offsets around the one item at a given adapter position and leaves all
 * other items as they are.
 */
package com.allenex.eventicious.ui.common.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class PositionSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int position;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    private PositionSpacingDecoration(int position, int left, int top, int right, int bottom) {
        this.position = position;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        // Adapter position is used rather than layout position, so the offset follows the item in
        // the data.
        final int viewPosition = parent.getChildAdapterPosition(view);
        if (viewPosition == position) {
            rect.set(left, top, right, bottom);
        }
    }

    /**
     * Only horizontal spacing is set, and top and bottom are zero. For example, create(0, 16, 16)
     * pads the first item by 16 on its left and right.
     */
    public static PositionSpacingDecoration create(int position, int left, int right) {
        return new PositionSpacingDecoration(position, left, 0, right, 0);
    }
}
