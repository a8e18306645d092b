/*
 * Sticky-header adapter that maps ranges of list positions to header items. setItems replaces the
 * whole map, and each lookup scans the entries for a range that contains the position. If ranges
 * overlap, the match returned follows HashMap iteration order, which is unspecified.
 */
package com.allenex.eventicious.ui.common.adapter;

import android.view.View;

import com.allenex.eventicious.ui.model.stableid.StableIdProvider;

import java.util.HashMap;
import java.util.Map;

import kotlin.ranges.IntRange;
import com.brarotix.adapter.holder.TypedViewHolder;

public abstract class RangeItemAdapter<I extends StableIdProvider, T extends View>
        implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter<TypedViewHolder<T>> {

    private final Map<IntRange, I> itemsByRange = new HashMap<>();

    public void setItems(Map<IntRange, I> items) {
        itemsByRange.clear();
        itemsByRange.putAll(items);
    }

    public I getItemAt(int position) {
        for (Map.Entry<IntRange, I> entry : itemsByRange.entrySet()) {
            if (entry.getKey().contains(position)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public IntRange getRange(int position) {
        for (Map.Entry<IntRange, I> entry : itemsByRange.entrySet()) {
            if (entry.getKey().contains(position)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * For example, with 0..2 mapped to A and 3..5 mapped to B, position 4 returns B's stable id,
     * and a position outside every range returns -1.
     */
    @Override
    public long getHeaderId(int i) {
        final I item = getItemAt(i);
        return item != null ? item.getStableId() : -1;
    }
}
