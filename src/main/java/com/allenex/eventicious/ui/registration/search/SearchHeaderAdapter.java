/*
 * Adapter delegate for the header row that the presenter puts at the top of the search list. It
 * inflates a fixed layout and binds nothing, because HeaderItem carries no data.
 */
package com.allenex.eventicious.ui.registration.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.holder.TypedViewHolder;

import ooo.shpyu.R;

final class SearchHeaderAdapter extends AdapterDelegate<TypedViewHolder<View>, SearchHeaderAdapter.HeaderItem> {

    @Override
    public TypedViewHolder<View> createHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView adds the holder's view to the parent
        // itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.i_registration_search_header, parent, false);
        return new TypedViewHolder<>(view);
    }

    @Override
    public void bindItem(TypedViewHolder<View> holder, HeaderItem item) {}

    static final class HeaderItem implements AdapterItem {}
}
