package com.allenex.eventicious.ui.common.adapter;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;

/**
 * A list item that owns subscriptions. Every Disposable and DisposableContainer call goes to one
 * internal CompositeDisposable, and the methods are final so subclasses cannot bypass it.
 */
public abstract class Disposables implements com.a.a.a_2, Disposable, DisposableContainer {

    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public final void a() {
        disposables.a();
    }

    @Override
    public final boolean b() {
        return disposables.b();
    }

    @Override
    public final boolean a(Disposable disposable) {
        return disposables.a(disposable);
    }

    @Override
    public final boolean b(Disposable disposable) {
        return disposables.b(disposable);
    }

    @Override
    public final boolean c(Disposable disposable) {
        return disposables.c(disposable);
    }


    public final void c() {
        disposables.c();
    }
}
