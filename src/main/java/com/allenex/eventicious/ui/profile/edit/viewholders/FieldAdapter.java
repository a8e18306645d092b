/*
 * Shared base for the profile list's row delegates. It wraps each created view in a
 * FieldViewHolder and records the bound item in the holder. On recycle it lets subclasses unbind
 * with that same item before clearing it. Subclasses supply view creation and binding, and may
 * override unbindView to drop subscriptions or listeners. It keeps the adapter it is attached to,
 * cast to ProfileEditAdapter.
 */
package com.allenex.eventicious.ui.profile.edit.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

abstract class FieldAdapter<TView extends View, TItem extends com.brarotix.adapter.AdapterItem>
    extends com.brarotix.adapter.AdapterDelegate<RecyclerView.ViewHolder, TItem> {

    private ProfileEditAdapter presenter;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final TItem item) {
        // The unchecked cast relies on holders having been made by createViewHolder.
        bindItem((FieldViewHolder<TView, TItem>) viewHolder, (TItem) item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
        return createViewHolder(parent);
    }

    @Override
    public void onViewRecycled(final RecyclerView.ViewHolder holder) {
        recycleHolder((FieldViewHolder<TView, TItem>) holder);
    }

    public FieldViewHolder<TView, TItem> createViewHolder(final ViewGroup parent) {
        return new FieldViewHolder<>(createView(parent));
    }

    public final void bindItem(final FieldViewHolder<TView, TItem> holder, final TItem item) {
        // Stored so recycleHolder can hand the same item to unbindView.
        holder.item = item;

        final TView view = holder.getView();
        bindView(view, item);
    }

    public final void recycleHolder(final FieldViewHolder<TView, TItem> holder) {
        super.onViewRecycled(holder);

        unbindView(holder.getView(), holder.item);
        // Cleared so the recycled holder keeps no reference to the old item.
        holder.item = null;
    }

    protected abstract TView createView(final ViewGroup parent);

    protected abstract void bindView(TView view, TItem item);

    protected void unbindView(final TView view, final TItem item) {
    }

    @Override
    public void onAttachedToAdapter(final com.brarotix.adapter.DelegateAdapter adapter) {
        super.onAttachedToAdapter(adapter);

        presenter = (ProfileEditAdapter) adapter;
    }

    protected ProfileEditAdapter getPresenter() {
        return presenter;
    }
}
