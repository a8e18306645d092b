package com.allenex.eventicious.ui.chat.messages;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

final class DateSeparatorDelegate extends com.a.a.c.a_2 {

    @Override
    public RecyclerView.ViewHolder a(ViewGroup parent) {
        return createViewHolder(parent);
    }

    @Override
    public void a(RecyclerView.ViewHolder holder, com.a.a.a_2 item) {
        bindViewHolder((com.brarotix.a.a.g) holder, (DateSeparator) item);
    }

    public com.brarotix.a.a.g<DateSeparatorView> createViewHolder(ViewGroup parent) {
        return new com.brarotix.a.a.g<>(new DateSeparatorView(parent.getContext()));
    }

    public void bindViewHolder(com.brarotix.a.a.g<DateSeparatorView> holder, DateSeparator item) {
        holder.A().setDate(item.getDate());
    }

}
