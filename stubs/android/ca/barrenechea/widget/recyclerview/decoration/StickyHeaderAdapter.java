/*
 * Stand-in for the header-decor library's StickyHeaderAdapter (a JCenter-era artifact that Maven
 * Central doesn't serve): the adapter side of StickyHeaderDecoration in this folder.
 */
package ca.barrenechea.widget.recyclerview.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

    /**
     * Items with the same id share one header; a negative id means the item has none.
     */
    long getHeaderId(int position);

    T onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(T viewholder, int position);
}
