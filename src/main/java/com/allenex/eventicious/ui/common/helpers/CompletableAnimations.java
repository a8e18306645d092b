package com.allenex.eventicious.ui.common.helpers;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Alpha and height animations as Completables with a start delay and a duration in milliseconds.
 * Nothing moves until one is subscribed; it completes when the animation ends, and disposing it
 * cancels the animation.
 */
public final class CompletableAnimations {

    private CompletableAnimations() {
    }

    /**
     * Makes the view visible and fades it in to full opacity from its current alpha.
     */
    public static Completable fadeIn(final View view, final long startDelay, final long duration) {
        return Completable.create(emitter -> {
            view.setVisibility(View.VISIBLE);
            start(view, startDelay, duration, emitter, emitter::onComplete).alpha(1f);
        });
    }

    /**
     * Fades the view out, then gives it the end visibility.
     */
    public static Completable fadeOut(final View view, final long startDelay, final long duration, final int endVisibility) {
        return Completable.create(emitter -> {
            start(view, startDelay, duration, emitter, () -> {
                view.setVisibility(endVisibility);
                emitter.onComplete();
            }).alpha(0f);
        });
    }

    /**
     * Makes the view visible and fades it to the given alpha.
     */
    public static Completable fadeTo(final View view, final float alpha, final long duration) {
        return Completable.create(emitter -> {
            view.setVisibility(View.VISIBLE);
            start(view, 0, duration, emitter, emitter::onComplete).alpha(alpha);
        });
    }

    /**
     * Shrinks the view's height to nothing, then removes it from the layout (GONE) and gives it
     * back its own height setting.
     */
    public static Completable collapse(final View view, final long startDelay, final long duration) {
        return Completable.create(emitter -> {
            final int height = view.getHeight();
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            final int ownHeight = params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            final android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofInt(height, 0);
            animator.setStartDelay(startDelay);
            animator.setDuration(duration);
            animator.addUpdateListener(a -> {
                if (params != null) {
                    params.height = (Integer) a.getAnimatedValue();
                    view.setLayoutParams(params);
                }
            });
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(final android.animation.Animator a) {
                    view.setVisibility(View.GONE);
                    if (params != null) {
                        params.height = ownHeight;
                        view.setLayoutParams(params);
                    }
                    emitter.onComplete();
                }
            });
            emitter.setCancellable(animator::cancel);
            animator.start();
        });
    }

    /**
     * Disposing cancels the view's animations only before this one has ended: completing disposes
     * too, after the next Completable may have started the view's next animation.
     */
    private static ViewPropertyAnimator start(final View view, final long startDelay, final long duration,
                                              final CompletableEmitter emitter, final Runnable endAction) {
        final AtomicBoolean ended = new AtomicBoolean();
        final ViewPropertyAnimator animator = view.animate().setStartDelay(startDelay).setDuration(duration)
                .withEndAction(() -> {
                    ended.set(true);
                    endAction.run();
                });
        emitter.setCancellable(() -> {
            if (!ended.get()) {
                animator.cancel();
            }
        });
        return animator;
    }
}
