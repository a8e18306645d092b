package com.allenex.eventicious.rx;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.MainThreadDisposable;

/**
 * Runs an animator when subscribed and completes when it ends (or is cancelled). Disposing
 * cancels the animator.
 */
public final class AnimatorCompletable extends Completable {

    private final Animator animator;

    public AnimatorCompletable(final Animator animator) {
        this.animator = animator;
    }

    @Override
    protected void subscribeActual(final CompletableObserver observer) {
        final Listener listener = new Listener(animator, observer);
        observer.onSubscribe(listener);
        listener.listen();
        animator.start();
    }

    private static final class Listener extends MainThreadDisposable {

        private final Animator animator;
        private final AnimatorListenerAdapter adapter;

        Listener(final Animator animator, final CompletableObserver observer) {
            this.animator = animator;
            this.adapter = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final Animator animation) {
                    if (!isDisposed()) {
                        observer.onComplete();
                    }
                }
            };
        }

        void listen() {
            animator.addListener(adapter);
        }

        @Override
        protected void onDispose() {
            animator.removeListener(adapter);
            animator.cancel();
        }
    }
}
