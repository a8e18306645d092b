/*
 * Connects the search view to the search model. Intents that carry an event dismiss the view and
 * open that event on the main thread. Intents without one cancel running searches and, after the
 * first half second, start a new search on the io scheduler. Model states become SearchStatus
 * values, are paired with the previous status and are rendered as a FilterState on the main
 * thread.
 */
package com.allenex.eventicious.ui.events.list;

import android.text.TextUtils;

import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.ui.events.list.EventsContract.EventOpener;
import com.allenex.eventicious.ui.events.list.EventsListTypes.FilterState;
import com.allenex.eventicious.ui.events.list.EventsListTypes.ListSource;
import com.allenex.eventicious.ui.events.list.EventsListTypes.ListState;
import com.allenex.eventicious.ui.events.list.EventsListTypes.Presenter;
import com.allenex.eventicious.ui.events.list.EventsListTypes.Query;
import com.allenex.eventicious.ui.events.list.EventsListTypes.SearchResult;
import com.allenex.eventicious.ui.events.list.EventsListTypes.View2;
import com.allenex.eventicious.ui.model.events.EventItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

final class SearchPresenter implements Presenter
{
    private final ListSource searchModel;
    private final EventOpener eventOpener;
    /**
     * One instance is shared by every FilterState this presenter builds.
     */
    private final ListRandomizer reducer = new ListRandomizer();
    private final CompositeDisposable disposables = new CompositeDisposable();

    private View2 view;

    SearchPresenter(ListSource searchModel,
                    EventOpener eventOpener) {
        this.searchModel = searchModel;
        this.eventOpener = eventOpener;
    }

    @Override
    public void attach(View2 view)
    {
        this.view = view;

        // The two filters are complementary, so each intent is handled by exactly one of the two
        // subscriptions.
        disposables.add(
                view.intents()
                    .filter(SearchPresenter::hasEventTarget)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::handleIntent));

        // doOnNext comes before skip, so intents dropped in the first 500 ms after attach still
        // cancel running searches; only later intents start searches, on an io thread.
        disposables.add(
                view.intents()
                    .filter(SearchPresenter::hasNoEventTarget)
                    .doOnNext(this::clearResults)
                    .skip(500L, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .subscribe(this::handleIntent));

        // The time-based skip drops whatever the source emits in the first 500 ms after attach,
        // including any state replayed on subscribe.
        disposables.add(
                searchModel.results()
                           .skip(500L, TimeUnit.MILLISECONDS)
                           .map(SearchPresenter::computeState)
                           .scan(new Pair<>(SearchStatus.idle(), SearchStatus.idle()), SearchPresenter::shiftPair)
                           .distinctUntilChanged((previous, current) -> isSameSearch(previous, current))
                           .map(this::toViewState)
                           .observeOn(AndroidSchedulers.mainThread())
                           .subscribe(this::render));
    }

    private static boolean hasEventTarget(SearchResult result) {
        return result.event != null;
    }

    private static boolean hasNoEventTarget(SearchResult result) {
        return result.event == null;
    }

    private void clearResults(SearchResult result) {
        searchModel.cancel();
    }

    /**
     * scan starts from (idle, idle) and emits that seed first; each new status shifts the pair, so
     * statuses s1 then s2 give (idle, s1) and then (s1, s2).
     */
    private static Pair<SearchStatus, SearchStatus> shiftPair(
            Pair<SearchStatus, SearchStatus> pair, SearchStatus status) {
        return new Pair<>(pair.getSecond(), status);
    }

    // Pairs made only of loading states are never treated as duplicates
    private static boolean isSameSearch(Pair<SearchStatus, SearchStatus> pair1,
                                        Pair<SearchStatus, SearchStatus> pair2) {
        // Any non-loading component lets an equal pair be dropped, so a repeated (loading, found)
        // pair is skipped while a repeated all-loading pair still renders.
        return ((!pair1.getFirst().isSameName(SearchStatus.loading())
                || !pair2.getFirst().isSameName(SearchStatus.loading())
                || !pair1.getSecond().isSameName(SearchStatus.loading())
                || !pair2.getSecond().isSameName(SearchStatus.loading()))
                && pair1.equals(pair2));
    }

    private FilterState toViewState(Pair<SearchStatus, SearchStatus> data) {
        return new FilterState(data.getFirst(), data.getSecond(), reducer);
    }

    private void render(FilterState state) {
        // Results arriving after detach are ignored because the view is null.
        if (view == null) {
            return;
        }

        view.show(state.refresh());
    }

    private void handleIntent(SearchResult result) {
        // Event intents dismiss the view before navigating, text intents start a search, and
        // intents with neither are ignored.
        if (result.event != null) {
            view.dismiss();
            eventOpener.openEvent(result.event);

        } else if (result.text != null) {
            searchModel.search(new Query(result.text));
        }
    }

    @Override
    public void detach() {
        // Requires a prior attach, since the view is used before it is cleared.
        view.dismiss();
        view = null;

        disposables.clear();
    }

    private static SearchStatus computeState(ListState state)
    {
        // Checks run in order: searching, then loading, then empty, then hidden. An empty result
        // is idle when the query or its text is missing or empty, and not-found otherwise.
        if (state.searching)
            return SearchStatus.searching();

        if (state.loading)
            return SearchStatus.result(SearchStatus.loading(), toEventModels(state.items));

        if (state.items.isEmpty())
        {
            if (state.query == null || TextUtils.isEmpty(state.query.text))
                return SearchStatus.result(SearchStatus.idle(), Collections.emptyList());
            else
                return SearchStatus.result(SearchStatus.notFound(), Collections.emptyList());
        }

        if (hasHiddenEvent(state.items))
            return SearchStatus.result(SearchStatus.hiddenFound(), toEventModels(state.items));
        else
            return SearchStatus.result(SearchStatus.found(), toEventModels(state.items));
    }

    private static List<EventItem> toEventModels(List<EventEntry> items)
    {
        // Each event's name is parsed as the numeric id, so a non-numeric name throws
        // NumberFormatException inside the results stream.
        final List<EventItem> models = new ArrayList<>(items.size());

        for (final EventEntry item : items)
            models.add(new EventItem(Long.parseLong(item.event.getName()),
                                     item.event.getTitle(),
                                     item.event.getMenuColor(),
                                     item.event.getTimeZone(),
                                     item.event.getStartDate(),
                                     item.event.getEndDate(),
                                     item.event.getIcon(),
                                     item.event.getAddress(),
                                     item.event.getColor(),
                                     item.event.getTheme(),
                                     item.event.getVisibility()));

        return models;
    }

    private static boolean hasHiddenEvent(List<EventEntry> items)
    {
        // Only entries tagged 1 count, which combineEvents gives to its second list, the online
        // events; SearchModel's local fallback tags everything 0, so its lists never report a
        // hidden event.
        for (final EventEntry item : items)
            if (item.position   == 1
                && item.event.getVisibility()  == EventInfo.Visibility.HIDDEN)
                return true;

        return false;
    }
}
