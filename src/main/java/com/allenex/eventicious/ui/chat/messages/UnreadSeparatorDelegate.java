/*
 * Adapter delegate for the unread-messages separator row. It wraps a new UnreadSeparatorView in a
 * TypedViewHolder and writes nothing into it, because the view's content comes entirely from its
 * inflated layout.
 */
package com.allenex.eventicious.ui.chat.messages;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

final class UnreadSeparatorDelegate extends com.brarotix.adapter.AdapterDelegate<RecyclerView.ViewHolder, UnreadSeparatorItem> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, UnreadSeparatorItem item) {
        // The holder is cast back to the type that createViewHolder produced.
        bind((com.brarotix.adapter.holder.TypedViewHolder<UnreadSeparatorView>) viewHolder, (UnreadSeparatorItem) item);
    }

    @NonNull
    public com.brarotix.adapter.holder.TypedViewHolder<UnreadSeparatorView> createViewHolder(@NonNull ViewGroup parent) {
        // Unlike the invitation rows, this uses the parent's context with no theme wrapper, so the
        // separator takes the surrounding theme.
        return new com.brarotix.adapter.holder.TypedViewHolder<>(new UnreadSeparatorView(parent.getContext()));
    }

    // The separator has no data to bind.
    public void bind(@NonNull com.brarotix.adapter.holder.TypedViewHolder<UnreadSeparatorView> viewHolder, @NonNull UnreadSeparatorItem item) {
    }
}
