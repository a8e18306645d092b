/*
 * Adds spacing around schedule rows based on which day range a row belongs to, reading the ranges
 * from the header delegate it is given. The first row of a range gets wider space above it and the
 * last row wider space below it, so the day groups stand apart.
 */
package com.allenex.eventicious.ui.schedule.sessions;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allenex.eventicious.ui.common.adapter.RangeItemAdapter;
import com.allenex.eventicious.ui.common.utils.Dimens;
import com.allenex.eventicious.ui.model.stableid.StableIdProvider;

/**
 * Реализация декорирования для сессий.
 */
final class SessionsItemDecoration extends RecyclerView.ItemDecoration {

    @NonNull
    private final RangeItemAdapter<? extends StableIdProvider, ? extends View> adapter;
    private final int rightSpacing;
    private final int leftSpacing;
    private final int topItemSpacing;
    private final int bottomItemSpacing;
    private final int topSectionSpacing;
    private final int bottomSectionSpacing;

    /**
     * Конструктор декорирования секций.
     *
     * @param adapter адаптер.
     */
    SessionsItemDecoration(@NonNull final RangeItemAdapter<? extends StableIdProvider, ? extends View> adapter) {
        this.adapter = adapter;
        // Horizontal insets and the top of a section are 8dp. Ordinary rows get 2dp above and 3dp
        // below, and a section ends with 16dp.
        leftSpacing = rightSpacing = topSectionSpacing = Dimens.dpToPx(8f);
        topItemSpacing = Dimens.dpToPx(2f);
        bottomItemSpacing = Dimens.dpToPx(3f);
        bottomSectionSpacing = Dimens.dpToPx(16f);
    }

    @Override
    public void getItemOffsets(
            final Rect outRect,
            final View view,
            final RecyclerView parent,
            final RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        final kotlin.ranges.IntRange range = adapter.getRange(position);
        // Rows that belong to no range get no offsets from this decoration.
        if (range == null) return;
        int topSpacing;
        int bottomSpacing;

        // For example, in range 3..7 row 3 gets 8dp above and 3dp below, and row 7 gets 2dp above
        // and 16dp below. A one-row range such as 5..5 gets both 8dp and 16dp.
        topSpacing = range.getFirst() == position ? topSectionSpacing : topItemSpacing;
        bottomSpacing = range.getLast() == position ? bottomSectionSpacing : bottomItemSpacing;

        outRect.set(leftSpacing, topSpacing, rightSpacing, bottomSpacing);
    }
}
