package com.brarotix.adapter.diff;

import android.support.v7.util.DiffUtil;

import java.util.List;

/**
 * Compares two lists of {@link DiffItem}s for {@link Diff}. Items of different classes are never
 * the same row.
 */
public class DiffItemsCallback extends DiffUtil.Callback {

    private final List<? extends DiffItem> oldItems;
    private final List<? extends DiffItem> newItems;

    public DiffItemsCallback(final List<? extends DiffItem> oldItems, final List<? extends DiffItem> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(final int oldPosition, final int newPosition) {
        final DiffItem oldItem = oldItems.get(oldPosition);
        final DiffItem newItem = newItems.get(newPosition);
        return oldItem.getClass() == newItem.getClass() && oldItem.areItemsSame(newItem);
    }

    @Override
    public boolean areContentsTheSame(final int oldPosition, final int newPosition) {
        return oldItems.get(oldPosition).areContentsSame(newItems.get(newPosition));
    }

    @Override
    public Object getChangePayload(final int oldPosition, final int newPosition) {
        return oldItems.get(oldPosition).getChangePayload(newItems.get(newPosition));
    }
}
