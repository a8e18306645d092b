package com.brarotix.adapter;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a {@link DelegateAdapter}, kept in a list of their own.
 */
public class ItemList<T> implements DelegateAdapter.Items<T> {

    @Nullable
    private final RecyclerView recyclerView;
    private final List<T> items;
    private DelegateAdapter<?, ?> adapter;
    private int pending;

    public ItemList() {
        this(null, new ArrayList<>());
    }

    /**
     * @param recyclerView the list that shows the items and the adapter they are attached to;
     *                     changes reported while it is computing its layout are passed on after
     *                     that layout.
     * @param items        the initial items; the list is used as it is.
     */
    public ItemList(@Nullable final RecyclerView recyclerView, final List<T> items) {
        this.recyclerView = recyclerView;
        this.items = items;
    }

    @Override
    public List<T> getItems() {
        return items;
    }

    @Override
    public void setItems(final List<? extends T> newItems) {
        if (adapter == null) {
            replace(newItems);
            return;
        }
        final DelegateAdapter<?, ?> target = adapter;
        notifyAdapter(() -> {
            replace(newItems);
            target.notifyDataSetChanged();
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void update(final List<? extends T> newItems) {
        if (adapter == null) {
            replace(newItems);
            return;
        }
        final DelegateAdapter<?, AdapterItem> target = (DelegateAdapter<?, AdapterItem>) adapter;
        notifyAdapter(() -> {
            final DiffUtil.DiffResult result = DiffUtil.calculateDiff(
                    target.diffCallback((List<AdapterItem>) new ArrayList<>(items), (List<AdapterItem>) newItems));
            replace(newItems);
            result.dispatchUpdatesTo(target);
        });
    }

    @Override
    public void attach(final DelegateAdapter<?, ?> adapter) {
        this.adapter = adapter;
        // The list that shows the items shows this adapter (callers read it back from the list).
        if (recyclerView != null && recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }
    }

    private void replace(final List<? extends T> newItems) {
        if (newItems != items) {
            items.clear();
            items.addAll(newItems);
        }
    }

    private void notifyAdapter(final Runnable notification) {
        // Once one notification waits for the layout, later ones wait behind it, in order.
        if (recyclerView != null && (pending > 0 || recyclerView.isComputingLayout())) {
            pending++;
            recyclerView.post(() -> {
                pending--;
                notification.run();
            });
        } else {
            notification.run();
        }
    }
}
