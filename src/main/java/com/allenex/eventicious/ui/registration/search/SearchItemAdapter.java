package com.allenex.eventicious.ui.registration.search;

import android.view.ViewGroup;

import com.delegates.adapter.Item;
import com.delegates.adapter.delegate.AdapterDelegate;
import com.delegates.adapter.delegate.ItemClickListener;
import com.brarotix.adapter.holder.TypedViewHolder;

/**
 * Delegate for result rows. It creates SearchItemView holders and forwards both binding and clicks
 * to the injected ItemBinder, so display and navigation rules live outside this class.
 */
final class SearchItemAdapter extends AdapterDelegate<SearchItemAdapter.ItemDisplay, TypedViewHolder<SearchItemView>>
        implements ItemClickListener<SearchItemAdapter.ItemDisplay> {

    private final SearchContract.ItemBinder binder;

    SearchItemAdapter(SearchContract.ItemBinder binder) {
        this.binder = binder;
    }

    @Override
    public TypedViewHolder<SearchItemView> createHolder(ViewGroup parent) {
        return new TypedViewHolder<>(new SearchItemView(parent.getContext()));
    }

    @Override
    public void bindHolder(TypedViewHolder<SearchItemView> holder, ItemDisplay item) {
        binder.bind(holder.getView(), item.data);
    }

    @Override
    public void onItemClicked(ItemDisplay item) {
        binder.onItemClicked(item.data);
    }

    /**
     * List item that wraps one SearchItemData. Only the enclosing adapter reads the data field.
     */
    static final class ItemDisplay implements Item {
        private final SearchContract.SearchItemData data;

        ItemDisplay(final SearchContract.SearchItemData data) {this.data = data;}
    }
}
