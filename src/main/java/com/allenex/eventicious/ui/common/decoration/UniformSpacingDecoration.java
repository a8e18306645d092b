/*
 * Item decoration that gives every item the same offsets on each side.
 */
package com.allenex.eventicious.ui.common.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class UniformSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    private UniformSpacingDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        rect.set(left, top, right, bottom);
    }

    /**
     * Applies the offset to all four sides. With create(8), two neighbouring items end up 16
     * apart, because each contributes 8.
     */
    public static UniformSpacingDecoration create(int offset) {
        return new UniformSpacingDecoration(offset, offset, offset, offset);
    }
}
