/*
 * Search-result adapter for attendees. Each time FilterableAdapter asks for a source, it runs the
 * data source's search with the current filter. Each bound row shows the attendee's details,
 * photo, check-in state and a favorite toggle. Row clicks go to the inherited item click listener,
 * and toggles go to the check listener, which AttendeeSearchController sets to save the selection.
 */
package com.allenex.eventicious.ui.attendees.list.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.allenex.eventicious.db.EventDao.AttendeeDao.AttendeeRow;
import com.allenex.eventicious.ui.common.selection.ItemCheckListener;
import com.allenex.eventicious.ui.search.FilterableAdapter;
import com.allenex.eventicious.ui.search.Search;
import com.brarotix.adapter.holder.TypedViewHolder;

import io.reactivex.Observable;

import java.util.Iterator;

final class SearchAttendeesAdapter extends FilterableAdapter<AttendeeRow, TypedViewHolder<AttendeeItemView>> {

    /**
     * Supplies search results; this adapter does not call its selection methods itself.
     */
    private final Search.DataSource searchListener;
    private ItemCheckListener<AttendeeRow> checkListener;

    SearchAttendeesAdapter(Search.DataSource searchListener) {
        this.searchListener = searchListener;
    }

    @Override
    public void bindItem(AttendeeRow item, TypedViewHolder<AttendeeItemView> holder, int pos) {
        final AttendeeItemView itemView = holder.getView();

        itemView.setInfo(item.getFirstName(), item.getLastName(), item.getEmail(), item.getCompany());

        itemView.setFavorite(item.isVip());

        itemView.setPhoto(item.getTitle());

        itemView.setAuthorized(item.isCheckedIn());
        // Both listeners are reset on every bind, so a recycled view reports the item it currently
        // shows, and each listener does nothing while it is unset.
        itemView.setOnClickListener(v -> onItemClick(item, v));
        itemView.setOnFavoriteChangedListener((itemChanged, checked) -> onFavoriteChanged(item, itemChanged, checked));
    }

    private void onItemClick(AttendeeRow item, View view) {
        if (itemClickListener != null) {
            itemClickListener.onClick(item);
        }
    }

    private void onFavoriteChanged(AttendeeRow item, @SuppressWarnings("unused") CompoundButton button,
                                   boolean checked) {
        if (checkListener != null) {
            checkListener.onItemCheck(item, checked);
        }
    }

    @Override
    public TypedViewHolder<AttendeeItemView> onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are created with createWithFavorite, unlike AttendeesAdapter, which uses create.
        return new TypedViewHolder<>(AttendeeItemView.createWithFavorite(parent.getContext(), true));
    }

    @Override
    protected Observable<Iterator<AttendeeRow>> createSource() {
        // getFilter() is read when the source is created, so the results match the filter at that
        // moment.
        return searchListener.search(getFilter());
    }

    void setCheckListener(ItemCheckListener<AttendeeRow> checkListener) {
        this.checkListener = checkListener;
    }
}
