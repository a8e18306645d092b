/*
 * Builds the attendee search presenter and forwards every Search.Presenter call to it unchanged.
 * The constructor creates a SearchAttendeesAdapter over the given data source and passes it, with
 * the router and placeholder id, to a SearchPresenterImpl. When a row's favorite toggle changes,
 * the selection is first saved through the data source, and only after that save completes is it
 * applied on the main thread.
 */
package com.allenex.eventicious.ui.attendees.list.common;

import android.support.v7.widget.RecyclerView;

import com.allenex.eventicious.db.EventDao.AttendeeDao.AttendeeRow;
import com.allenex.eventicious.ui.search.FilterableAdapter;
import com.allenex.eventicious.ui.search.Search;
import com.allenex.eventicious.ui.search.SearchPresenterImpl;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

@SuppressWarnings("WeakerAccess")
public final class AttendeeSearchController implements Search.Presenter {

    /**
     * Receives every delegated call; this class adds no behaviour beyond building it.
     */
    private final Search.Presenter search;

    public AttendeeSearchController(Search.DataSource source, Search.Router router, int placeholderId) {
        this(new SearchPresenterImpl(source, router, createAdapter(source), placeholderId));
    }

    private AttendeeSearchController(Search.Presenter search) {
        this.search = search;
    }

    @Override
    public void attach(Search.SearchScreen view) {
        search.attach(view);
    }

    @Override
    public void detach() {
        search.detach();
    }

    @Override
    public void onBackClick() {
        search.onBackClick();
    }

    @Override
    public void onClearClick() {
        search.onClearClick();
    }

    @Override
    public void onQueryChanged(String text) {
        search.onQueryChanged(text);
    }

    @Override
    public void onViewReady() {
        search.onViewReady();
    }

    private static FilterableAdapter<AttendeeRow, ? extends RecyclerView.ViewHolder> createAdapter(
            Search.DataSource source) {

        final SearchAttendeesAdapter adapter = new SearchAttendeesAdapter(source);

        // This listener is the only path from a row's favorite toggle to saveSelection, and each
        // toggle starts its own save.
        adapter.setCheckListener((item, selected) -> saveSelection(source, item, selected));

        return adapter;
    }

    private static void saveSelection(Search.DataSource source, AttendeeRow item, boolean selected) {
        // A failed save goes to the empty error consumer, so applySelection runs only after a
        // successful save.
        source
                .saveItemSelection(item, selected)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> applySelection(source, item, selected), Functions.emptyConsumer());
    }

    private static void applySelection(Search.DataSource source, AttendeeRow item, boolean selected) {
        source.applyItemSelection(item, selected);
    }
}
