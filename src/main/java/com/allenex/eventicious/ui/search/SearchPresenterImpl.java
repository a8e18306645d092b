/*
 * Presenter linking the search screen, the filterable adapter, the router and the data source.
 * Each query from the screen goes into a behavior subject. That subject drives the clear button's
 * visibility and, after trimming and debouncing, the adapter's word filter. Item clicks hide the
 * keyboard and go to the router. A zero item count shows the placeholder. The view is set in
 * attach and cleared in detach, so view-facing calls belong between the two.
 */
package com.allenex.eventicious.ui.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.allenex.eventicious.db.EventDao;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Default Search presenter implementation.
 */
public final class SearchPresenterImpl implements Search.Presenter {

    private final Search.DataSource dataSource;
    private final Search.Router router;
    /**
     * A behavior subject replays the latest query to new subscribers. A query pushed before
     * attach, such as the one SearchView sends in setPresenter, therefore still reaches both
     * streams.
     */
    private final io.reactivex.subjects.BehaviorSubject<String> queryRelay = io.reactivex.subjects.BehaviorSubject.create();
    private final CompositeDisposable disposables = new CompositeDisposable();

    private final FilterableAdapter.ItemCountListener itemCountListener = new FilterableAdapter.ItemCountListener() {

        @Override
        public void onItemCountChanged(final int oldItemCount, final int newItemCount) {
            view.setPlaceholderVisibility(newItemCount == 0);
        }
    };

    private final int placeholderTextRes;

    @Nullable
    private Search.SearchScreen view;

    private FilterableAdapter<EventDao.AttendeeDao.AttendeeRow, ? extends RecyclerView.ViewHolder> adapter;

    public SearchPresenterImpl(
            final Search.DataSource dataSource,
            final Search.Router router,
            final FilterableAdapter<EventDao.AttendeeDao.AttendeeRow, ? extends RecyclerView.ViewHolder> adapter,
            final int placeholderTextRes) {

        this.dataSource = dataSource;
        this.router = router;
        this.adapter = adapter;
        this.placeholderTextRes = placeholderTextRes;
    }

    @Override
    public void attach(@NonNull final Search.SearchScreen view) {
        this.view = view;

        // Set adapter to search UI.
        this.view.setAdapter(adapter);

        // Emits only when emptiness flips, so the clear button changes once per flip rather than
        // on every keystroke. The untrimmed query is tested, so a lone space shows the button.
        disposables.add(queryRelay
                .map(String::isEmpty)
                .distinctUntilChanged()
                .subscribe(this::updateClearVisibility));
        // A query reaches filter only after 100 ms pass with no further input, and it is delivered
        // on the main thread where the adapter is touched. Typing three letters quickly yields a
        // single filter call.
        disposables.add(queryRelay
                .map(String::trim)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::filter));

        adapter.setItemClickListener(this::openItem);
        adapter.setItemCountListener(itemCountListener);

        this.view.setPlaceholderText(placeholderTextRes);
    }

    /**
     * Shows or hides the search clear button.
     * @param isEmpty Whether the search query is empty.
     */
    private void updateClearVisibility(final boolean isEmpty) {
        view.setClearVisible(!isEmpty);
    }

    /**
     * Filters the adapter by the new search query.
     * @param query New search query.
     */
    private void filter(final String query) {
        adapter.setFilter(splitQuery(query));
    }

    /**
     * Notifies about the item selection.
     * @param item Item to open.
     */
    private void openItem(final EventDao.AttendeeDao.AttendeeRow item) {
        view.hideKeyboard();
        router.openItem(item);
    }

    @Override
    public void detach() {
        // Calling clear rather than dispose keeps the container usable, so a later attach can
        // subscribe again. The subject keeps its last query for that reattach.
        disposables.clear();

        adapter.setItemClickListener(null);
        adapter.setItemCountListener(null);
        view.setAdapter(null);

        view = null;
    }

    @Override
    public void onBackClick() {
        router.goBack();
    }

    @Override
    public void onClearClick() {
        // Setting empty text goes back through the view's text watcher into onQueryChanged. That
        // hides the clear button and resets the filter.
        view.setText("");
    }

    @Override
    public void onQueryChanged(final String query) {
        queryRelay.onNext(query);
    }

    @Override
    public void onViewReady() {
        dataSource.loadData();
    }

    /**
     * Splits the raw search query into collection of words.
     * @param query Raw search query data.
     * @return Search words collection.
     */
    private static Collection<String> splitQuery(final String query) {
        // For example, "ann lee" becomes [ann, lee]. An empty or blank query gives an empty list
        // rather than a list holding one empty word.
        final String trimmedQuery = query.trim();

        return trimmedQuery.length() > 0 ? Arrays.asList(trimmedQuery.split(" ")) : Collections.emptyList();
    }
}
