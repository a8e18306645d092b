/*
 * Adapter item that is also an RxJava disposable container, so subscriptions made for the item can
 * be collected and released together. Every method forwards to one private CompositeDisposable and
 * is final, so subclasses cannot change that forwarding.
 */
package com.allenex.eventicious.ui.common.adapter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;
import com.brarotix.adapter.AdapterItem;

public abstract class Disposables implements AdapterItem, Disposable, DisposableContainer {

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public final void dispose() {
        // After dispose the container stays disposed; in RxJava, a later add disposes the new
        // subscription at once and returns false.
        disposables.dispose();
    }

    @Override
    public final boolean isDisposed() {
        return disposables.isDisposed();
    }

    @Override
    public final boolean add(Disposable disposable) {
        return disposables.add(disposable);
    }

    @Override
    public final boolean remove(Disposable disposable) {
        return disposables.remove(disposable);
    }

    @Override
    public final boolean delete(Disposable disposable) {
        return disposables.delete(disposable);
    }


    /**
     * Unlike dispose, clear releases the current subscriptions but keeps the container usable for
     * new ones.
     */
    public final void clear() {
        disposables.clear();
    }
}
