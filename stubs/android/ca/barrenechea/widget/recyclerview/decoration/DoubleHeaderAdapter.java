/*
 * Stand-in for the header-decor library's DoubleHeaderAdapter (not served by Maven Central): the
 * adapter side of DoubleHeaderDecoration in this folder, a header with a sub-header under it.
 */
package ca.barrenechea.widget.recyclerview.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface DoubleHeaderAdapter<H extends RecyclerView.ViewHolder, S extends RecyclerView.ViewHolder> {

    /**
     * Items with the same id share one header; a negative id means the item has none.
     */
    long getHeaderId(int position);

    /**
     * The same for the sub-headers, within a header's items.
     */
    long getSubHeaderId(int position);

    H onCreateHeaderHolder(ViewGroup parent);

    S onCreateSubHeaderHolder(ViewGroup parent);

    void onBindHeaderHolder(H viewholder, int position);

    void onBindSubHeaderHolder(S viewholder, int position);
}
