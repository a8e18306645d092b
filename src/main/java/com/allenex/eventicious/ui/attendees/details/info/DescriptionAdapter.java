/*
 * Renders the contact's free-text description as a single list row. DescriptionItem holds the text
 * and supplies the diff rules. This delegate registers for that item class, creates a
 * DescriptionView holder, and sets the text on bind.
 */
package com.allenex.eventicious.ui.attendees.details.info;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.Objects;

public class DescriptionAdapter extends AdapterDelegate {

    public static class DescriptionItem implements DiffItem {

        final String description;

        public DescriptionItem(String description) {
            this.description = description;
        }

        @Override
        public boolean areContentsSame(DiffItem item) {
            return hasSameContent((DescriptionItem) item);
        }

        @Override
        public boolean areItemsSame(DiffItem item) {
            return hasSameItem((DescriptionItem) item);
        }

        /**
         * Equal texts, including both null, mean no rebind.
         */
        public boolean hasSameContent(DescriptionItem item) {
            return Objects.equals(description, item.description);
        }

        public boolean hasSameItem(DescriptionItem item) {
            // Every description item counts as the same row, so a changed text updates it in place
            // instead of removing and inserting it.
            return true;
        }
    }

    @Override
    public Class<DescriptionItem> getItemClass() {
        return DescriptionItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, AdapterItem item) {
        // The raw TypedViewHolder cast relies on createHolder having built a holder around a
        // DescriptionView.
        bind((TypedViewHolder) holder, (DescriptionItem) item);
    }

    public TypedViewHolder<DescriptionView> createHolder(ViewGroup parent) {
        return new TypedViewHolder<>(new DescriptionView(parent.getContext()));
    }

    public void bind(TypedViewHolder<DescriptionView> holder, DescriptionItem item) {
        holder.getView().setDescription(item.description);
    }
}
