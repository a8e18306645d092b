package com.allenex.eventicious.ui.chat.messages;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Creates and binds the unread-messages separator row.
 */
final class UnreadSeparatorDelegate extends com.a.a.c.a_2 {

    @Override
    public RecyclerView.ViewHolder a(ViewGroup parent) {
        return createViewHolder(parent);
    }

    @Override
    public void a(RecyclerView.ViewHolder viewHolder, com.a.a.a_2 item) {
        // Items routed here must be UnreadSeparatorItem, or the cast throws.
        bind((com.brarotix.a.a.g<UnreadSeparatorView>) viewHolder, (UnreadSeparatorItem) item);
    }

    @NonNull
    public com.brarotix.a.a.g<UnreadSeparatorView> createViewHolder(@NonNull ViewGroup parent) {
        // The view builds its own layout, so it needs nothing from parent but the context.
        return new com.brarotix.a.a.g<>(new UnreadSeparatorView(parent.getContext()));
    }

    // The separator has no data to bind.
    public void bind(@NonNull com.brarotix.a.a.g<UnreadSeparatorView> viewHolder, @NonNull UnreadSeparatorItem item) {
    }
}
