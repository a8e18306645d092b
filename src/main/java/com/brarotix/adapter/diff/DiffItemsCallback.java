/*
 * Implements DiffUtil.Callback over two lists held as given. For each pair of positions it answers
 * whether they are the same row, whether their contents match, and what payload describes the
 * change. When the old item is a DiffItem, its own methods answer; otherwise equals decides and
 * the payload is null.
 */
package com.brarotix.adapter.diff;

import android.support.v7.util.DiffUtil;

import java.util.List;

/**
 * Compares two lists of items for {@link Diff}. Items of different classes are never the same
 * row; {@link DiffItem}s compare themselves, other items (such as offsets) compare by equals.
 */
public class DiffItemsCallback extends DiffUtil.Callback {

    private final List<?> oldItems;
    private final List<?> newItems;

    public DiffItemsCallback(final List<?> oldItems, final List<?> newItems) {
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
        final Object oldItem = oldItems.get(oldPosition);
        final Object newItem = newItems.get(newPosition);
        // Items must be non-null, since getClass is called on both. The class check comes first,
        // so newItem is cast to DiffItem only when it shares oldItem's class, and equal
        // non-DiffItem items such as offsets count as one row.
        return oldItem.getClass() == newItem.getClass() && (oldItem instanceof DiffItem
                ? ((DiffItem) oldItem).areItemsSame((DiffItem) newItem) : oldItem.equals(newItem));
    }

    @Override
    public boolean areContentsTheSame(final int oldPosition, final int newPosition) {
        final Object oldItem = oldItems.get(oldPosition);
        // DiffUtil asks this only for pairs that areItemsTheSame accepted, so both items already
        // share a class here.
        return oldItem instanceof DiffItem
                ? ((DiffItem) oldItem).areContentsSame((DiffItem) newItems.get(newPosition))
                : oldItem.equals(newItems.get(newPosition));
    }

    @Override
    public Object getChangePayload(final int oldPosition, final int newPosition) {
        final Object oldItem = oldItems.get(oldPosition);
        // A null payload makes the adapter rebind the whole row.
        return oldItem instanceof DiffItem ? ((DiffItem) oldItem).getChangePayload((DiffItem) newItems.get(newPosition)) : null;
    }
}
