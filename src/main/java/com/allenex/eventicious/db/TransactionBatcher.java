package com.allenex.eventicious.db;

/**
 * Base of the stores that are built with the shared store and the database scheduler.
 */
abstract class TransactionBatcher {
    protected final io.requery.reactivex.ReactiveEntityStore<Object> store;
    protected final io.reactivex.Scheduler scheduler;

    TransactionBatcher(final io.requery.reactivex.ReactiveEntityStore<Object> store,
                       final io.reactivex.Scheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }
}
