/*
 * Binds tag rows in the filter list to TagSelectionView and tells the list differ how tag items
 * compare. Rows match by id, and their contents match when name, color and selected flag are all
 * equal. When contents differ, diffPayload records which of the three changed as a bit mask, and
 * bindChanges uses it to update only those parts of the view instead of rebinding the whole row.
 * The class is abstract and declares itself a click listener for tag items, leaving the click
 * handling to subclasses.
 */
package com.allenex.eventicious.ui.schedule.filters.adapters;

import android.view.ViewGroup;

import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemSelection;
import com.allenex.eventicious.ui.schedule.filters.tagview.TagSelectionView;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.List;
import java.util.Objects;

public abstract class TagItemDelegate extends com.brarotix.adapter.AdapterDelegate<TypedViewHolder<TagSelectionView>, TagItemSelection>
        implements com.brarotix.adapter.listener.OnItemClickListener<TagItemSelection> {
    @Override
    public TypedViewHolder<TagSelectionView> createViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    public TypedViewHolder<TagSelectionView> createHolder(ViewGroup parent) {
        return new TypedViewHolder<>(new TagSelectionView(parent.getContext()));
    }

    @Override
    public boolean areItemsTheSame(TagItemSelection item1, TagItemSelection item2) {
        return isSameTag(item1, item2);
    }

    public boolean isSameTag(TagItemSelection tag1, TagItemSelection tag2) {
        // Identity rests on the id alone, so a renamed or recolored tag stays the same row and is
        // updated in place.
        return tag1.getId() == tag2.getId();
    }

    @Override
    public boolean areContentsTheSame(TagItemSelection item1, TagItemSelection item2) {
        return isSameContent(item1, item2);
    }

    public boolean isSameContent(TagItemSelection item1, TagItemSelection item2) {
        return Objects.equals(item1.getName(), item2.getName())
                && Objects.equals(item1.getColor(), item2.getColor())
                && Objects.equals(item1.isSelected(), item2.isSelected());
    }


    @Override
    public Object getChangePayload(TagItemSelection item1, TagItemSelection item2) {
        return diffPayload(item1, item2);
    }

    // Change flags combined into the diff payload
    protected static final int NAME = 0x01;
    protected static final int COLOR = 0x02;
    protected static final int SELECTED = 0x04;
    public Object diffPayload(TagItemSelection item1, TagItemSelection item2) {
        // Each differing field adds its bit; for example a tag whose name and selection changed
        // but kept its color yields 0x01 | 0x04 = 5.
        return (Objects.equals(item1.getName(), item2.getName()) ? 0 : NAME) |
                (Objects.equals(item1.getColor(), item2.getColor()) ? 0 : COLOR) |
                (Objects.equals(item1.isSelected(), item2.isSelected()) ? 0 : SELECTED);
    }

    @Override
    public void onBindViewHolder(TypedViewHolder<TagSelectionView> holder, TagItemSelection item) {
        bindTag(holder, item);
    }

    public void bindTag(TypedViewHolder<TagSelectionView> holder, TagItemSelection tag) {
        holder.getView().setColor(tag.getColor());
        holder.getView().setName(tag.getName());
        holder.getView().setSelected(tag.isSelected());
    }

    @Override
    public void onBindViewHolderWithPayloads(TypedViewHolder<TagSelectionView> holder, TagItemSelection item, List<?> payloads) {
        bindChanges(holder, item, payloads);
    }

    public void bindChanges(TypedViewHolder<TagSelectionView> holder, TagItemSelection item, List<?> payloads) {
        // Several payloads can reach one bind when updates are merged, so every mask in the list
        // is applied; each is read as an Integer produced by diffPayload.
        for (int payload : (List<Integer>)payloads) {
            if ((payload & NAME) == NAME) {
                holder.getView().setName(item.getName());
            }
            if ((payload & COLOR) == COLOR) {
                holder.getView().setColor(item.getColor());
            }
            if ((payload & SELECTED) == SELECTED) {
                holder.getView().setSelected(item.isSelected());
            }
        }
    }
}
