/*
 * Draws every MenuItem2 as a MenuItemView: it reports the interface as its item class, builds a
 * holder around a new view, and on bind hands that view to the item's own bindView. Click handling
 * is left to subclasses, since the class is abstract and defines no onItemClick.
 */
package com.allenex.eventicious.ui.menu.items;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brarotix.adapter.holder.TypedViewHolder;
import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.listener.OnItemClickListener;
import com.brarotix.adapter.AdapterItem;

public abstract class MenuItemAdapter extends AdapterDelegate implements OnItemClickListener<MenuItem2> {

    @Override
    public Class<MenuItem2> getItemClass() {
        return MenuItem2.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final AdapterItem item) {
        bindHolder((TypedViewHolder) holder, (MenuItem2) item);
    }

    @NonNull
    public TypedViewHolder<MenuItemView> createHolder(@NonNull final ViewGroup parent) {
        return new TypedViewHolder<>(new MenuItemView(parent.getContext()));
    }

    /**
     * Binding is delegated entirely, so each item type decides which title, icon and badge to set.
     */
    public void bindHolder(@NonNull final TypedViewHolder<MenuItemView> holder, @NonNull final MenuItem2 item) {
        final MenuItemView view = holder.getView();

        item.bindView(view);
    }
}
