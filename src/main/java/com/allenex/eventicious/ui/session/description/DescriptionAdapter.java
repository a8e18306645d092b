/*
 * Supplies the session description row. createHolder wraps a new DescriptionView, and bindItem
 * passes the item's text to it, where the text is parsed and shown asynchronously. DescriptionItem
 * is the diff model: any two descriptions count as the same row, and only the text counts as
 * content.
 */
package com.allenex.eventicious.ui.session.description;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.Objects;

public final class DescriptionAdapter extends AdapterDelegate<TypedViewHolder<DescriptionView>, DescriptionAdapter.DescriptionItem> {

    @NonNull
    @Override
    public TypedViewHolder<DescriptionView> createHolder(@NonNull ViewGroup parent) {
        return new TypedViewHolder<>(new DescriptionView(parent.getContext()));
    }

    @Override
    public void bindItem(@NonNull TypedViewHolder<DescriptionView> holder,
                           @NonNull DescriptionItem item) {
        // Binding only hands over the raw string; DescriptionView decides whether to reparse and
        // animate.
        holder.getView().setDescription(item.description);
    }

    /**
     * Item for description list.
     */
    public static final class DescriptionItem implements DiffItem<DescriptionItem> {
        final String description;

        /**
         * Constructor.
         *
         * @param description Description text.
         */
        public DescriptionItem(String description) {
            this.description = description;
        }

        public boolean hasSameDescription(DescriptionItem item) {
            return Objects.equals(description, item.description);
        }

        /**
         * Returns true for every pair, so areItemsSame never reports a new row. A changed
         * description is handled as a content update of the same row.
         */
        public boolean isSameKind(DescriptionItem item) {
            return true;
        }

        @Override
        public boolean areContentsSame(DescriptionItem anotherItem) {
            return hasSameDescription(anotherItem);
        }

        @Override
        public boolean areItemsSame(DescriptionItem anotherItem) {
            return isSameKind(anotherItem);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final DescriptionItem another = (DescriptionItem) o;

            // isSameKind is always true, so equality comes down to comparing the description text.
            // This matches hashCode, which hashes only that field.
            return isSameKind(another) && hasSameDescription(another);
        }

        @Override
        public int hashCode() {
            return Objects.hash(description);
        }
    }
}
