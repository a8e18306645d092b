/*
 * Declares the contracts and value objects passed between a search view, its presenter and a list
 * source. A View2 emits SearchResult intents and receives FilterState values through show.
 * FilterState pairs two SearchStatus values and leaves item loading to the right one. A ListSource
 * takes a Query through search and emits ListState values that carry the query back with loading
 * and searching flags.
 */
package com.allenex.eventicious.ui.events.list;

import com.allenex.eventicious.ui.model.events.EventItem;

import java.util.Collections;
import java.util.List;

interface EventsListTypes {

    interface View2 {

        io.reactivex.Observable<SearchResult> intents();

        void show(FilterState filterState);

        void dismiss();
    }

    /**
     * The search view: shows a state and the items it loads, and hides the keyboard when the
     * presenter dismisses it.
     */
    interface SearchView extends View2, SearchStatus.ItemsConsumer {

        void renderState(FilterState filterState);

        void hideKeyboard();

        @Override
        default void show(FilterState filterState) {
            renderState(filterState);
        }

        @Override
        default void dismiss() {
            hideKeyboard();
        }
    }

    interface ListSource {

        io.reactivex.Observable<ListState> results();

        void search(Query query);

        void cancel();
    }

    /**
     * Holds two statuses and the randomizer used to reorder the right one. Instances never change;
     * refresh() builds a new one.
     */
    final class FilterState {

        final SearchStatus left;
        final SearchStatus right;
        final ListRandomizer randomizer;

        FilterState(SearchStatus left, SearchStatus right, ListRandomizer randomizer) {
            this.left = left;
            this.right = right;
            this.randomizer = randomizer;
        }

        /**
         * True when the status shares its name with right but not with left; for example, with
         * left empty and right found, passing found() gives true and passing empty() gives false.
         */
        boolean isOnlyRight(SearchStatus status) {
            return !left.isSameName(status) && right.isSameName(status);
        }

        boolean isOnlyLeft(SearchStatus status) {
            return left.isSameName(status) && !right.isSameName(status);
        }

        /**
         * Items come only from the right status; the consumer is called on subscription, and never
         * if that status holds no item list.
         */
        io.reactivex.Completable loadItems(SearchStatus.ItemsConsumer consumer) {
            return right.load(consumer);
        }

        /**
         * Only right is rebuilt: a status carrying events comes back as a plain status coded with
         * the randomizer's int, while other statuses return themselves.
         */
        FilterState refresh() {
            return new FilterState(left, right.withRandomOrder(randomizer), randomizer);
        }
    }

    final class SearchResult {

        /**
         * Each factory sets at most one field: empty() neither, clear() and forText() the text,
         * forEvent() the event.
         */
        static SearchResult empty() {
            return new SearchResult(null, null);
        }

        static SearchResult clear() {
            return new SearchResult("", null);
        }

        static SearchResult forText(String text) {
            return new SearchResult(text, null);
        }

        static SearchResult forEvent(EventItem event) {
            return new SearchResult(null, event);
        }

        final String text;
        final EventItem event;

        private SearchResult(String text, EventItem event) {
            this.text = text;
            this.event = event;
        }
    }

    final class ListState {

        /**
         * success and partial both carry items and differ only in the loading flag, which partial
         * sets; searching sets only the searching flag and carries an empty list.
         */
        static ListState success(List<EventEntry> items, Query query) {
            return new ListState(false, false, items, query);
        }

        static ListState partial(List<EventEntry> items, Query query) {
            return new ListState(true, false, items, query);
        }

        static ListState searching(Query query) {
            return new ListState(false, true, Collections.emptyList(), query);
        }

        /**
         * Same flags as success, with an empty list; searching() differs only by its searching
         * flag.
         */
        static ListState idle(Query query) {
            return new ListState(false, false, Collections.emptyList(), query);
        }

        final boolean loading;
        final boolean searching;

        final List<EventEntry> items;
        final Query query;

        private ListState(boolean loading, boolean searching, List<EventEntry> items, Query query) {
            this.loading = loading;
            this.searching = searching;
            this.items = items;
            this.query = query;
        }
    }

    final class Query {

        final String text;

        Query(String text) {
            this.text = text;
        }
    }

    interface Presenter {

        void detach();

        void attach(EventsListTypes.View2 view);
    }
}
