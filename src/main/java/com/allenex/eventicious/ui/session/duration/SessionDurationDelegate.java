/*
 * Adapter delegate that shows a DurationItem's start and end dates in a DurationTextView. Each
 * holder gets a fresh view, and binding passes both dates to setDuration. The item's diff methods
 * let the list tell when the dates change.
 */
package com.allenex.eventicious.ui.session.duration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.Date;
import java.util.Objects;

public final class SessionDurationDelegate extends AdapterDelegate {

    @Override
    public Class<DurationItem> getItemClass() {
        return DurationItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createDurationHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, AdapterItem item) {
        // The casts assume the adapter routes only DurationItem instances, matched through
        // getItemClass, to this delegate.
        bindDuration((TypedViewHolder<DurationTextView>) holder, (DurationItem) item);
    }

    public TypedViewHolder<DurationTextView> createDurationHolder(ViewGroup parent) {
        final DurationTextView view = new DurationTextView(parent.getContext());
        return new TypedViewHolder<>(view);
    }

    public void bindDuration(TypedViewHolder<DurationTextView> holder, DurationItem item) {
        holder.getView().setDuration(item.startDate, item.endDate);
    }

    // item
    public static final class DurationItem implements DiffItem {
        final Date startDate;
        final Date endDate;

        @Override
        public boolean areContentsSame(DiffItem other) {
            return hasSameDates((DurationItem) other);
        }

        @Override
        public boolean areItemsSame(DiffItem other) {
            return isSameItem((DurationItem) other);
        }

        public DurationItem(Date startDate, Date endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public boolean hasSameDates(DurationItem other) {
            // Compares with Date equality, so both dates must hold the same millisecond values;
            // null on both sides counts as equal.
            return Objects.equals(startDate, other.startDate) && Objects.equals(endDate, other.endDate);
        }

        public boolean isSameItem(DurationItem other) {
            // Any two duration items count as the same item, so a date change is handled as a
            // content update of one row rather than a remove and insert.
            return true;
        }
    }

}
