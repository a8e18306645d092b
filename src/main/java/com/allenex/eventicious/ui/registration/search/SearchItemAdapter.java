/*
 * Adapter delegate for the result rows. Each ItemDisplay wraps one SearchItemData and a fresh
 * SearchItemView serves as the holder's view. Both binding and clicks are passed to the
 * ItemBinder, so this class holds no display or navigation logic of its own.
 */
package com.allenex.eventicious.ui.registration.search;

import android.view.ViewGroup;

import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.listener.OnItemClickListener;
import com.brarotix.adapter.holder.TypedViewHolder;

final class SearchItemAdapter extends AdapterDelegate<TypedViewHolder<SearchItemView>, SearchItemAdapter.ItemDisplay>
        implements OnItemClickListener<SearchItemAdapter.ItemDisplay> {

    private final SearchContract.ItemBinder binder;

    SearchItemAdapter(SearchContract.ItemBinder binder) {
        this.binder = binder;
    }

    @Override
    public TypedViewHolder<SearchItemView> createHolder(ViewGroup parent) {
        // Rows are built in code rather than inflated; SearchItemView inflates its own layout and
        // sets its own layout params.
        return new TypedViewHolder<>(new SearchItemView(parent.getContext()));
    }

    @Override
    public void bindItem(TypedViewHolder<SearchItemView> holder, ItemDisplay item) {
        // The binder fills the row from the wrapped data, so the same delegate works for any
        // binder passed in.
        binder.bind(holder.getView(), item.data);
    }

    @Override
    public void onItemClick(ItemDisplay item) {
        // A click is forwarded with the item's data, which the binder hands on to the router.
        binder.onItemClicked(item.data);
    }

    static final class ItemDisplay implements AdapterItem {
        private final SearchContract.SearchItemData data;

        ItemDisplay(final SearchContract.SearchItemData data) {this.data = data;}
    }
}
