/*
 * Turns a Picasso fetch, which loads an image into Picasso's caches without displaying it, into a
 * Completable. The fetch starts when the Completable is subscribed. Its success or error callback
 * is re-posted to a scheduler, io() unless another is given, before it reaches the emitter.
 */
package com.allenex.eventicious.services.image;

import com.squareup.picasso.Callback;
import com.squareup.picasso.RequestCreator;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.Scheduler;

public final class PicassoCompletables {

    private static void noop() {
    }

    public static Completable fromPicasso(final RequestCreator creator) {
        return fromPicassoOn(creator, io.reactivex.schedulers.Schedulers.io());
    }

    public static Completable fromPicassoOn(final RequestCreator creator,
                                            final Scheduler scheduler) {

        return Completable.create((final CompletableEmitter emitter) -> {
            bindCallback(creator, scheduler, emitter);
        });
    }

    private static void bindCallback(final RequestCreator creator,
                                     final Scheduler scheduler,
                                     final CompletableEmitter emitter) {

        // Disposing runs only this empty action, so the fetch keeps going; the isDisposed checks
        // below just drop its outcome.
        emitter.setCancellable(() -> noop());

        creator.fetch(new Callback() {
            @Override
            public void onSuccess() {
                // scheduleDirect moves completion off the thread Picasso calls back on and onto
                // the chosen scheduler.
                scheduler.scheduleDirect(() -> complete(emitter));
            }

            private void complete(final CompletableEmitter emitter) {
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            }

            @Override
            public void onError(final Exception ex) {
                scheduler.scheduleDirect(() -> fail(emitter, ex));
            }

            private void fail(final CompletableEmitter emitter,
                                     final Exception ex) {

                if (!emitter.isDisposed()) {
                    emitter.onError(ex);
                }
            }
        });
    }
}
