/*
 * Runs requery work inside one blocking transaction on a chosen scheduler, and splits id
 * collections into chunks whose operations run in sequence. runAllInTransaction awaits a list of
 * Completables in order, committing when all finish and rolling back on failure or disposal;
 * callInTransaction applies one function to the store and returns its result. applyBatchesOn sizes
 * chunks from Revision.getValue() minus an overlap, maps each chunk to a Single and emits their
 * results as one list in chunk order. idsNotIn and castList are small helpers for callers building
 * those chunks.
 */
package com.allenex.eventicious.db;

import com.allenex.eventicious.logging.Logger2;
import com.microsoft.windowsazure.mobileservices.MobileServiceException;

import io.requery.RollbackException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

final class Transactions {

    /**
     * Completable.create defers all work until subscription, and subscribeOn moves the blocking
     * transaction onto scheduler rather than the subscribing thread.
     */
    static io.reactivex.Completable runAllInTransaction(final io.requery.reactivex.ReactiveEntityStore<Object> store,
            final io.reactivex.Scheduler scheduler, final List<io.reactivex.Completable> completables) {
        return io.reactivex.Completable.create((io.reactivex.CompletableOnSubscribe) emitter ->
                executeInTransaction(store, completables, emitter)).subscribeOn(scheduler);
    }

    private static void executeInTransaction(final io.requery.reactivex.ReactiveEntityStore<Object> store,
            final List<io.reactivex.Completable> completables,
            final io.reactivex.CompletableEmitter emitter) {
        // The transaction comes from the store's blocking view, since each operation below is
        // awaited synchronously inside it.
        final io.requery.Transaction transaction = store.toBlocking().transaction();

        try {
            // Begin is skipped when transaction.active() is true; the commit or rollback below runs
            // either way.
            if (!transaction.active()) {
                Logger2.log("Database", "begin transaction");
                transaction.begin();
            }

            Logger2.log("Database", "execute transaction operations");

            for (int i = 0; i < completables.size(); i++) {
                // emitter.isDisposed() is checked before each operation; once it is true, the remaining
                // operations are not run.
                if (emitter.isDisposed()) {
                    break;
                } else {
                    Logger2.log("Database", "execute operation %s", i);
                    // blockingAwait rethrows an operation's error, which jumps to the catch below,
                    // so later operations are skipped and the whole transaction rolls back.
                    completables.get(i).blockingAwait();
                }
            }

            // Commit and completion happen only when emitter.isDisposed() stayed false. Otherwise the work
            // already done is rolled back and nothing is signalled.
            if (!emitter.isDisposed()) {
                Logger2.log("Database", "commit transaction");
                transaction.commit();
                emitter.onComplete();
            } else {
                Logger2.log("Database", "rollback transaction");
                transaction.rollback();
            }
        } catch (final Exception error) {
            Logger2.log("Database", "error in transaction", error);
            Logger2.log("Database", "rollback transaction");
            transaction.rollback();

            // Any failure rolls back, and the cause is sent wrapped in RollbackException only
            // while emitter.isDisposed() is false.
            if (!emitter.isDisposed()) {
                emitter.onError(new RollbackException(error));
            }
        } finally {
            Logger2.log("Database", "close transaction");
            // Sits in finally, so the transaction is closed after a commit, a rollback or an
            // exception.
            transaction.close();
        }
    }

    /**
     * Runs applyInTransaction on scheduler when subscribed and emits what the query returned.
     */
    static <T, R> io.reactivex.Single<T> callInTransaction(final io.requery.reactivex.ReactiveEntityStore<Object> store,
            final io.reactivex.Scheduler scheduler,
            final io.reactivex.functions.Function<io.requery.reactivex.ReactiveEntityStore<Object>, T> query) {
        return io.reactivex.Single.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return applyInTransaction(store, query);
            }
        }).subscribeOn(scheduler);
    }

    private static <T, R> T applyInTransaction(final io.requery.reactivex.ReactiveEntityStore<Object> store,
            final io.reactivex.functions.Function<io.requery.reactivex.ReactiveEntityStore<Object>, R> query) {
        final io.requery.Transaction transaction = store.toBlocking().transaction();

        try {
            // A failure in begin, the query or commit is logged and rolled back but not rethrown;
            // the value returned is then null, unless the query had already returned before commit
            // failed.
            T result = null;

            try {
                if (!transaction.active()) {
                    Logger2.log("Database", "begin transaction");
                    transaction.begin();
                }

                Logger2.log("Database", "execute transaction operation");
                // Unchecked cast from the query's R to T; a mismatch surfaces only where the
                // caller uses the value.
                result = (T) query.apply(store);

                Logger2.log("Database", "commit transaction");
                transaction.commit();

            } catch (final Exception error) {
                Logger2.log("Database", "error in transaction", error);
                Logger2.log("Database", "rollback transaction");
                transaction.rollback();
            }

            return result;
        } finally {
            Logger2.log("Database", "close transaction");
            transaction.close();
        }
    }

    /**
     * Same as applyBatchesOn, with the mapper moved to the first parameter.
     */
    @Deprecated
    static <T, R> io.reactivex.Single applyBatches(final io.reactivex.functions.Function<Collection<T>, io.reactivex.Single<R>> mapper,
            final Collection<T> source, final int sqliteVersion,
            final Revision config) {
        return applyBatchesOn(source, sqliteVersion, config, mapper);
    }

    /**
     * Example: with getValue() 10 and sqliteVersion 2, 20 items become chunks of 7, 7 and 6, and
     * the Single emits a list of the three mapper results in that order.
     */
    static <T, R> io.reactivex.Single applyBatchesOn(final Collection<T> source, final int sqliteVersion,
            final Revision config, final io.reactivex.functions.Function<Collection<T>, io.reactivex.Single<R>> mapper) {
        return io.reactivex.Single.just(source)
                .map(new io.reactivex.functions.Function<Collection<T>, Collection<Collection<T>>>() {
                    @Override
                    public Collection<Collection<T>> apply(final Collection<T> items)
                            throws Exception {
                        return partitionItems(sqliteVersion, config, items);
                    }
                })
                .flatMap((io.reactivex.functions.Function) new io.reactivex.functions.Function<Collection<Collection<T>>, io.reactivex.SingleSource>() {
                    @Override
                    public io.reactivex.SingleSource apply(final Collection<Collection<T>> rows)
                            throws Exception {
                        return applyToBatches(mapper, rows);
                    }
                });
    }

    private static <T> Collection<Collection<T>> partitionItems(final int sqliteVersion,
            final Revision config, final Collection<T> items) {
        return partition(items, sqliteVersion, config);
    }

    private static <T, R> io.reactivex.SingleSource applyToBatches(
            final io.reactivex.functions.Function<Collection<T>, io.reactivex.Single<R>> mapper,
            final Collection<Collection<T>> batches)
            throws Exception {
        // mapper is called for every chunk while this list is built, but concat subscribes to the
        // Singles one at a time, so a chunk's work starts only after the previous one succeeds; an
        // empty batch collection yields an empty list.
        final List<io.reactivex.Single<R>> tasks = new ArrayList<>();

        for (final Collection<T> ids : batches) {
            tasks.add(mapper.apply(ids));
        }

        return io.reactivex.Single.concat(tasks).toList();
    }

    private static <T> Collection<Collection<T>> partition(final Collection<T> batch,
            final int overlap, final Revision config) {
        final Collection<Collection<T>> chunks = new ArrayList<>();
        // Copied into a List so it can be sliced by index with subList.
        final List<T> collection = new ArrayList<>(batch);

        int end;
        for (int i = 0; i < collection.size(); i = end) {
            // Each chunk holds config.getValue() - 1 - overlap items; the check below cuts the
            // last chunk at the collection size.
            end = config.getValue() + i - 1 - overlap;

            if (end > collection.size()) {
                end = collection.size();
            }

            // Each slice is copied so the chunks do not stay views over the shared list.
            chunks.add(new ArrayList<>(collection.subList(i, end)));
        }

        return chunks;
    }

    /**
     * The ids of the given rows that are not among those to keep, in row order.
     */
    static <T> List<Long> idsNotIn(final Iterable<T> rows,
            final io.reactivex.functions.Function<T, Long> id, final Collection<Long> keep) throws Exception {
        // Example: rows with ids 4, 7, 4 and keep {7} give [4, 4]; duplicates stay, and an empty
        // keep returns every id.
        final List<Long> stale = new ArrayList<>();
        for (final T row : rows) {
            final Long value = id.apply(row);
            if (!keep.contains(value)) {
                stale.add(value);
            }
        }
        return stale;
    }

    /**
     * Unchecked cast that returns the same list object typed as List<T>; nothing is copied.
     */
    static <T, R extends T> List<T> castList(final List<R> input) {
        return (List<T>) input;
    }
}
