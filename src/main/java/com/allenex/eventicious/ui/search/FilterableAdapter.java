package com.allenex.eventicious.ui.search;

import android.support.v7.widget.RecyclerView;

import com.allenex.eventicious.ui.common.adapter.IteratorAdapter;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/** An adapter that can be filtered by some query. */
public abstract class FilterableAdapter<T, VH extends RecyclerView.ViewHolder> extends IteratorAdapter<T, VH> {

    public interface ItemClickListener<T> {

        /**
         * Notifies on item's click.
         * @param item The item to notify.
         */
        void onClick(T item);
    }

    public interface ItemCountListener {

        /**
         * Notifies on item count change.
         * The method is invoked each time a list of items is updated, whether the items are
         * loaded for the first time or filtered.
         * @param oldCount Items count before update.
         * @param newCount Items count after update.
         */
        void onItemCountChanged(int oldCount, int newCount);
    }

    /**
     * Empty until setFilter is called; the presenter also passes an empty list for a blank query.
     */
    private Collection<String> filter = Collections.emptyList();

    /**
     * Protected so subclasses can fire it from item views. It is null while no presenter is
     * attached.
     */
    protected ItemClickListener<T> itemClickListener;

    private ItemCountListener itemCountListener;

    /**
     * Sets filter for the search query.
     * @param filter Collection of words that form the search query.
     */
    public void setFilter(final Collection<String> filter) {
        // Stored as given, not copied. Every call reloads, even if the filter is unchanged.
        this.filter = filter;

        load();
    }

    @Override
    protected void swapIterator(final Iterator<T> iterator) {
        // Counts are read around the swap so the listener gets before and after values. It is
        // notified on every swap, even when the counts are equal.
        final int oldCount = getItemCount();
        super.swapIterator(iterator);
        final int newCount = getItemCount();

        if (itemCountListener != null) {
            itemCountListener.onItemCountChanged(oldCount, newCount);
        }
    }

    /**
     * Returns a filter.
     * @return Filter.
     */
    protected Collection<String> getFilter() {
        return filter;
    }

    /**
     * Sets items click listener.
     * @param listener A listener to set.
     */
    public void setItemClickListener(final ItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    /**
     * Sets items count listener.
     * @param listener A listener to set.
     */
    public void setItemCountListener(final ItemCountListener listener) {
        itemCountListener = listener;
    }
}
