/*
 * Models search outcomes as name-keyed statuses with final fields that can hand a list of items to
 * a consumer. Fixed statuses are shared singletons held in a nested class, and the alias factories
 * return those same instances; result and withItems wrap a status's name together with a list of
 * events. Such a status carries no item list of its own until withRandomOrder copies its events
 * through a ListRandomizer into a plain status whose code is the randomizer's return value. load()
 * delivers items only when a list is present, and equality and hashing depend on name and code,
 * plus the events for the event-carrying kind.
 */
package com.allenex.eventicious.ui.events.list;

import io.reactivex.CompletableSource;
import io.reactivex.Single;

import com.brarotix.adapter.AdapterItem;
import com.allenex.eventicious.ui.model.events.EventItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

abstract class SearchStatus {

    static public SearchStatus empty() {
        return StatusConstants.EMPTY;
    }

    static public SearchStatus searching() {
        return StatusConstants.SEARCHING;
    }

    static public SearchStatus found() {
        return StatusConstants.FOUND;
    }

    static public SearchStatus foundHidden() {
        return StatusConstants.FOUND_HIDDEN;
    }

    static public SearchStatus notFound() {
        // Unlike the other fixed factories, this builds a new event-carrying status with an empty
        // list, named like the not_found constant.
        return withItems(StatusConstants.NOT_FOUND, Collections.emptyList());
    }

    static public SearchStatus error() {
        return StatusConstants.ERROR;
    }

    /**
     * Results shown while the search still runs.
     */
    static public SearchStatus loading() {
        return StatusConstants.LOADING;
    }

    /**
     * No query: the search hint shows.
     */
    static public SearchStatus idle() {
        // Alias factories return the shared instance of their target, so idle() == empty() holds.
        return empty();
    }

    static public SearchStatus hint() {
        return empty();
    }

    static public SearchStatus typing() {
        return searching();
    }

    static public SearchStatus noConnection() {
        return error();
    }

    static public SearchStatus hiddenFound() {
        return foundHidden();
    }

    static public SearchStatus result(SearchStatus status, List<EventItem> events) {
        return withItems(status, events);
    }

    /**
     * Keeps only the status's name; items stay null and code 0, so load delivers nothing until
     * withRandomOrder is applied.
     */
    static public SearchStatus withItems(SearchStatus status, List<EventItem> events) {
        return new WithEvents(status, events);
    }

    protected final int code;
    protected final List<AdapterItem> items;
    protected final String name;

    private SearchStatus(String name) {
        // Name-only statuses have no item list and code 0.
        this(name, null, 0);
    }

    private SearchStatus(String name, List<AdapterItem> items, int code) {
        this.name = name;
        this.items = items;
        this.code = code;
    }

    io.reactivex.Completable load(ItemsConsumer consumer) {
        // A null item list becomes an empty Maybe, so the returned Completable completes without
        // calling the consumer; otherwise the consumer receives the list once per subscription.
        return Single.just(items != null)
                .filter((io.reactivex.functions.Predicate<Boolean>) (flag) -> passThrough(flag))
                .map((flag) -> itemsFor(flag))
                .flatMapCompletable((list) -> notifyLater(consumer, list));
    }

    private static boolean passThrough(Boolean flag) {
        return flag;
    }

    private List itemsFor(Boolean o) {
        return items;
    }

    private static CompletableSource notifyLater(ItemsConsumer consumer, List list) {
        return io.reactivex.Completable.fromAction(() -> deliver(consumer, list));
    }

    private static void deliver(ItemsConsumer consumer, List list) {
        consumer.setItems(list);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SearchStatus)) {
            return false;
        }

        SearchStatus status = SearchStatus.class.cast(obj);
        // Items are not compared here: two statuses with the same name and code are equal even
        // with different lists.
        return Objects.equals(name, status.name) && status.code == code;
    }

    @Override
    public int hashCode() {
        // Example: name "found" with code 0 gives 17 * (17 * 13 + "found".hashCode()) + 0.
        int result = 13;
        result = 17 * result + Objects.hashCode(name);
        result = 17 * result + Objects.hashCode(code);
        return result;
    }

    public boolean isSameName(SearchStatus other) {
        // Compares names only, ignoring code and items; other must not be null.
        return name.equals(other.name);
    }

    @Override
    public String toString() {
        // For example, the found status prints as [FOUND].
        return String.format("[%s]", name.toUpperCase());
    }

    public SearchStatus withRandomOrder(ListRandomizer randomizer) {
        // Statuses without events come back unchanged.
        return this;
    }

    protected abstract SearchStatus create(String name, List<AdapterItem> items, int code);

    interface ItemsConsumer {

        void setItems(List<AdapterItem> items);
    }

    private static final class PlainStatus extends SearchStatus {

        private PlainStatus(String name) {
            super(name);
        }

        private PlainStatus(String name, List<AdapterItem> items, int code) {
            super(name, items, code);
        }

        PlainStatus(SearchStatus other) {
            this(other.name, other.items, other.code);
        }

        @Override
        protected SearchStatus create(String name, List<AdapterItem> items, int code) {
            return new PlainStatus(name, items, code);
        }
    }

    private static final class StatusConstants {

        static final SearchStatus EMPTY = new PlainStatus("empty");
        static final SearchStatus SEARCHING = new PlainStatus("searching");
        static final SearchStatus FOUND = new PlainStatus("found");
        static final SearchStatus FOUND_HIDDEN = new PlainStatus("found_hidden");
        static final SearchStatus NOT_FOUND = new PlainStatus("not_found");
        static final SearchStatus ERROR = new PlainStatus("error");
        static final SearchStatus LOADING = new PlainStatus("loading");
    }

    private static final class WithEvents extends SearchStatus {

        private final List<EventItem> events;

        private WithEvents(SearchStatus other, List<EventItem> events) {
            super(other.name);
            this.events = events;
        }

        private WithEvents(String name, List<AdapterItem> items, List<EventItem> events, int code) {
            super(name, items, code);
            this.events = events;
        }

        @Override
        public SearchStatus withRandomOrder(ListRandomizer randomizer) {
            // The randomizer receives a fresh copy of the events and its returned int becomes the
            // code; the copy constructor then turns the event-carrying status into a plain one
            // with the same name, list and code.
            ArrayList randomList = new ArrayList<>(events);
            int code = randomizer.shuffle(randomList);
            return new PlainStatus(create(name, randomList, code));
        }

        @Override
        protected SearchStatus create(String name, List<AdapterItem> items, int code) {
            return new WithEvents(name, items, events, code);
        }

        @Override
        public boolean equals(Object obj) {
            // Also requires the other object to carry events and to hold an equal events list.
            return super.equals(obj)
                    && obj instanceof WithEvents
                    && Objects.equals(WithEvents.class.cast(obj).events, events);
        }

        @Override
        public int hashCode() {
            return 13 * super.hashCode() + Objects.hashCode(events);
        }
    }
}
