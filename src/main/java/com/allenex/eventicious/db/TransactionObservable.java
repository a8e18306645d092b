package com.allenex.eventicious.db;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells which entity types each committed transaction touched.
 */
final class TransactionObservable {

    private TransactionObservable() {
    }

    /**
     * Hands the commits on; its threads end after a minute without work.
     */
    private static final io.reactivex.Scheduler DELIVERY =
            io.reactivex.schedulers.Schedulers.from(java.util.concurrent.Executors.newCachedThreadPool());

    /**
     * Emits the set of types of every transaction committed after subscription, until disposed.
     * The sets arrive off the committing thread: requery calls afterCommit still holding the
     * entity's lock, and a watch querying there could wait for the connection a transaction
     * waiting for that lock holds.
     */
    static io.reactivex.Observable<Set<io.requery.meta.Type<?>>> create(final Listeners listeners) {
        return io.reactivex.Observable.<Set<io.requery.meta.Type<?>>>create(emitter -> {
            final io.reactivex.ObservableEmitter<Set<io.requery.meta.Type<?>>> serial = emitter.serialize();
            final io.reactivex.functions.Consumer<Set<io.requery.meta.Type<?>>> receiver =
                    types -> serial.onNext(new java.util.HashSet<>(types));
            listeners.add(receiver);
            emitter.setCancellable(() -> listeners.remove(receiver));
        }).observeOn(DELIVERY);
    }

    /**
     * The transaction listener the database hands to requery; passes each commit's types on to
     * the receivers registered through create().
     */
    static final class Listeners implements io.requery.TransactionListener {
        private final CopyOnWriteArrayList<io.reactivex.functions.Consumer<Set<io.requery.meta.Type<?>>>> receivers =
                new CopyOnWriteArrayList<>();

        void add(final io.reactivex.functions.Consumer<Set<io.requery.meta.Type<?>>> receiver) {
            receivers.add(receiver);
        }

        void remove(final io.reactivex.functions.Consumer<Set<io.requery.meta.Type<?>>> receiver) {
            receivers.remove(receiver);
        }

        @Override
        public void beforeBegin(final io.requery.TransactionIsolation isolation) {
        }

        @Override
        public void afterBegin(final io.requery.TransactionIsolation isolation) {
        }

        @Override
        public void beforeCommit(final Set<io.requery.meta.Type<?>> types) {
        }

        @Override
        public void afterCommit(final Set<io.requery.meta.Type<?>> types) {
            for (final io.reactivex.functions.Consumer<Set<io.requery.meta.Type<?>>> receiver : receivers) {
                try {
                    receiver.accept(types);
                } catch (final Exception error) {
                    throw new IllegalStateException(error);
                }
            }
        }

        @Override
        public void beforeRollback(final Set<io.requery.meta.Type<?>> types) {
        }

        @Override
        public void afterRollback(final Set<io.requery.meta.Type<?>> types) {
        }
    }
}
