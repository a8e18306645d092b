package com.allenex.eventicious.ui.attendees.details.info;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.adapter.delegates.DelegateItem;
import com.adapter.delegates.delegate.ItemDelegate;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.diff.ViewHolderWrapper;

import java.util.Objects;

/**
 * Renders the optional description row; the presenter adds at most one per list.
 */
public class DescriptionAdapter extends ItemDelegate {

    public static class DescriptionItem implements DiffItem {

        final String description;

        public DescriptionItem(String description) {
            this.description = description;
        }

        @Override
        public boolean areContentsSame(DiffItem item) {
            // The cast assumes a description item is only compared with another description item.
            // Any other type throws ClassCastException.
            return hasSameContent((DescriptionItem) item);
        }

        @Override
        public boolean areItemsSame(DiffItem item) {
            return hasSameItem((DescriptionItem) item);
        }

        public boolean hasSameContent(DescriptionItem item) {
            return Objects.equals(description, item.description);
        }

        public boolean hasSameItem(DescriptionItem item) {
            // With at most one description row, any two are the same item, and only the text
            // decides a rebind.
            return true;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, DelegateItem item) {
        bind((ViewHolderWrapper) holder, (DescriptionItem) item);
    }

    public ViewHolderWrapper<DescriptionView> createHolder(ViewGroup parent) {
        return new ViewHolderWrapper<>(new DescriptionView(parent.getContext()));
    }

    public void bind(ViewHolderWrapper<DescriptionView> holder, DescriptionItem item) {
        holder.getView().setDescription(item.description);
    }
}
