/*
 * Supplies a full-width, content-free divider row to a RecyclerView built from adapter delegates.
 * The delegate reports DividerItem as its item class, creates a holder wrapping a fresh
 * DividerView, and binds nothing because the divider has no data. Every DividerItem counts as the
 * same item with the same content, so a diff never sees a divider change.
 */
package com.allenex.eventicious.ui.menu.dividers;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.holder.TypedViewHolder;
import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.AdapterItem;

public final class DividerAdapter extends AdapterDelegate {

    /**
     * Has no fields, so equals matches any instance of the exact same class, and hashCode uses the
     * class hash to stay consistent with that.
     */
    public static final class DividerItem implements DiffItem {

        /**
         * The cast assumes the other item is a DividerItem; any other type throws
         * ClassCastException.
         */
        @Override
        public boolean areContentsSame(final DiffItem item) {
            return hasSameContent((DividerItem) item);
        }

        @Override
        public boolean areItemsSame(final DiffItem item) {
            return isSameItem((DividerItem) item);
        }

        public boolean isSameItem(final DividerItem item) {
            return true;
        }

        public boolean hasSameContent(final DividerItem item) {
            return true;
        }

        @Override
        public boolean equals(final Object o) {
            return this == o || o != null && getClass() == o.getClass();
        }

        @Override
        public int hashCode() {
            return getClass().hashCode();
        }
    }

    @Override
    public Class<DividerItem> getItemClass() {
        return DividerItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final AdapterItem item) {
        bindHolder((TypedViewHolder) holder, (DividerItem) item);
    }

    @NonNull
    public TypedViewHolder<DividerView> createHolder(@NonNull final ViewGroup parent) {
        return new TypedViewHolder<>(new DividerView(parent.getContext()));
    }

    /**
     * Empty because the view shows only its inflated layout and the item carries nothing to bind.
     */
    public void bindHolder(@NonNull final TypedViewHolder<DividerView> holder, @NonNull final DividerItem item) {}

    /**
     * Returning the full span count makes the divider fill a whole grid row; with 3 spans it takes
     * all 3.
     */
    public static int getSpanSize(final GridLayoutManager layoutManager) {
        return layoutManager.getSpanCount();
    }
}
