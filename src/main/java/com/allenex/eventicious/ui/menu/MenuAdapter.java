/*
 * Adapts the menu list to a RecyclerView and keeps at most one selected row, which is drawn by
 * setting its view activated during binding. setSelected finds the item's position and refreshes
 * both the old and the new row. setItems finds the selection again in the incoming list before the
 * base adapter applies it: ServiceMenuItems are matched by their service tag, and any other item
 * by equals.
 */
package com.allenex.eventicious.ui.menu;

import android.support.v7.widget.RecyclerView;

import com.brarotix.adapter.ItemList;
import com.allenex.eventicious.ui.menu.items.ServiceMenuItem;
import com.brarotix.adapter.diff.DiffItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import com.brarotix.adapter.DelegateAdapter;
import com.brarotix.adapter.AdapterItem;

final class MenuAdapter extends DelegateAdapter<RecyclerView.ViewHolder, DiffItem> {

    /**
     * An index-and-item pair; the index must match the item's position in the current list,
     * because binding compares positions only.
     */
    static class Selection {

        final int index;
        final DiffItem item;

        Selection(int index, DiffItem item) {
            this.index = index;
            this.item = item;
        }
    }

    private Selection selected;

    MenuAdapter(RecyclerView list) {
        super(new ItemList<>(list, new ArrayList<DiffItem>()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Set on every bind, so a recycled view never keeps another row's activated state.
        holder.itemView.setActivated(selected != null && selected.index == position);
    }

    Selection getSelected() {
        return selected;
    }

    void setSelected(DiffItem item) {
        // A null item or one not in the list gives -1, which clears the selection; for example,
        // moving from row 2 to row 5 refreshes rows 2 and 5.
        final int index = item != null ? getItems().indexOf(item) : -1;
        final int last = selected != null ? selected.index : -1;

        // Skipped when the index is unchanged; the branch below then refreshes that row once.
        if (last != index && last >= 0) {
            notifyItemChanged(last);
        }

        if (index >= 0) {
            this.selected = new Selection(index, item);
            notifyItemChanged(index);
        } else {
            this.selected = null;
        }
    }


    @Override
    public void setItems(List<DiffItem> list, boolean canAnimate) {
        // The selection is moved before super.setItems so that bindings from the new list see the
        // new index; when the item is gone, newIndex is -1 and the selection is cleared.
        if (this.selected != null) {
            final int last = selected.index;
            final int newIndex = findSelectedIndex(list);

            if (last != newIndex) {
                // Keeps the previously selected object even when the match was made by tag on a
                // new item.
                this.selected = newIndex != -1 ? new Selection(newIndex, selected.item) : null;

                if (!canAnimate) {
                    notifyItemChanged(last);
                }
            }
        }

        super.setItems(list, canAnimate);
    }

    private int findSelectedIndex(List<DiffItem> items) {
        if (this.selected != null) {

            // Compared by tag because a freshly loaded ServiceMenuItem can differ from the stored
            // one while standing for the same service; two null tags also match.
            if (this.selected.item instanceof ServiceMenuItem) {
                // for services menu - choice is compared by the tag

                final ServiceMenuItem serviceItem = (ServiceMenuItem) this.selected.item;
                for (int i = 0; i < items.size(); ++i) {
                    final AdapterItem item = items.get(i);

                    if (item instanceof ServiceMenuItem) {
                        final ServiceMenuItem menuItem = (ServiceMenuItem) item;
                        if (Objects.equals(menuItem.service.getTag(), serviceItem.service.getTag())) {
                            return i;
                        }
                    }
                }
            } else {
                // Falls back to equals through indexOf, giving -1 when absent.
                return items.indexOf(selected.item);
            }
        }
        return -1;
    }

}
