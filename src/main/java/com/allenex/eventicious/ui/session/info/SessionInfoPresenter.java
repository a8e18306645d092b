/*
 * Subscribes to the source on the IO scheduler and hands each list update to the consumer on the
 * main thread, keeping the subscription until stop.
 */
package com.allenex.eventicious.ui.session.info;

import com.brarotix.adapter.diff.ListUpdate;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

class SessionInfoPresenter implements InfoContract.Presenter {

    private final InfoContract.Source source;
    private final CompositeDisposable disposables = new CompositeDisposable();

    SessionInfoPresenter(InfoContract.Source source) {
        this.source = source;
    }

    @Override
    public void attach(final InfoContract.Consumer consumer) {
        // Errors go to an empty consumer and are swallowed, so a failed load leaves the list as it
        // was.
        disposables.add(
            source.load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(d -> deliver(consumer, d), Functions.emptyConsumer()));
    }

    @Override
    public void stop() {
        // clear rather than dispose, so the presenter can be attached again after stop.
        disposables.clear();
    }

    private static void deliver(final InfoContract.Consumer consumer, final ListUpdate content) {
        if (consumer != null) {
            consumer.accept(content.items, content.diff);
        }
    }
}
