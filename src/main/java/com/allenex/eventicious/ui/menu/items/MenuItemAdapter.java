package com.allenex.eventicious.ui.menu.items;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brarotix.a.a.g;

/**
 * One view type serves every MenuItem2, because each item fills the view itself.
 */
public abstract class MenuItemAdapter extends com.a.a.c.a_2 implements com.a.a.c.b_2<MenuItem2> {

    @Override
    public RecyclerView.ViewHolder a(final ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void a(final RecyclerView.ViewHolder holder, final com.a.a.a_2 item) {
        // The cast throws ClassCastException when the item is not a MenuItem2.
        bindHolder((g) holder, (MenuItem2) item);
    }

    @NonNull
    public g<MenuItemView> createHolder(@NonNull final ViewGroup parent) {
        return new g<>(new MenuItemView(parent.getContext()));
    }

    public void bindHolder(@NonNull final g<MenuItemView> holder, @NonNull final MenuItem2 item) {
        final MenuItemView view = holder.A();

        item.bindView(view);
    }
}
