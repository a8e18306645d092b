package com.allenex.eventicious.ui.chat.messages;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

final class DateSeparatorDelegate extends com.brarotix.adapter.AdapterDelegate<RecyclerView.ViewHolder, DateSeparator> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, DateSeparator item) {
        bindViewHolder((com.brarotix.adapter.holder.TypedViewHolder) holder, (DateSeparator) item);
    }

    public com.brarotix.adapter.holder.TypedViewHolder<DateSeparatorView> createViewHolder(ViewGroup parent) {
        return new com.brarotix.adapter.holder.TypedViewHolder<>(new DateSeparatorView(parent.getContext()));
    }

    public void bindViewHolder(com.brarotix.adapter.holder.TypedViewHolder<DateSeparatorView> holder, DateSeparator item) {
        holder.getView().setDate(item.getDate());
    }

}
