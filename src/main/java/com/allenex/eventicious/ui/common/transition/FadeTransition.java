/*
 * Fades the top outgoing view to transparent while the top incoming view fades in and returns to
 * its normal scale and position. applyAlpha only makes the incoming top view visible. animate
 * builds the animator set on subscription and completes once both that set and
 * AnimationCompletables.forView for the incoming view complete. Every animator uses the duration
 * read from the animation_duration integer resource.
 */
package com.allenex.eventicious.ui.common.transition;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.allenex.eventicious.rx.AnimatorCompletable;
import com.allenex.eventicious.ui.common.util.AnimationCompletables;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Stack;

import ooo.shpyu.R;

/**
 * Fades out a previous view and fades in the next one.
 */
final class FadeTransition implements AlphaAnimator {

    /**
     * Read once in the constructor and given to every animator in the set, in milliseconds as
     * ObjectAnimator.setDuration expects.
     */
    private final int animationDuration;

    /**
     * Create a fade transition.
     * @param context A context to access resources.
     */
    FadeTransition(@NonNull final Context context) {
        animationDuration = context.getResources().getInteger(R.integer.animation_duration);
    }

    @Override
    public void applyAlpha(@NonNull final Stack<View> viewsFrom, @NonNull final Stack<View> viewsTo) {
        // Alpha is left as it is, so the fade starts from the view's current alpha; viewsFrom is
        // not touched.
        viewsTo.peek().setVisibility(View.VISIBLE);
    }

    @NonNull
    @Override
    public Completable animate(@NonNull final Stack<View> viewsFrom, @NonNull final Stack<View> viewsTo) {
        // viewsTo.peek() runs as soon as animate is called, so an empty incoming stack throws
        // EmptyStackException before subscription; the AnimatorSet itself is created only when
        // subscribed.
        return Single.fromCallable(AnimatorSet::new)
                .doOnSuccess(a -> playAnimations(viewsFrom, viewsTo, a))
                .flatMapCompletable(AnimatorCompletable::new)
                .mergeWith(AnimationCompletables.forView(viewsTo.peek()));
    }

    private void playAnimations(@NonNull final Stack<View> viewsFrom,
                                @NonNull final Stack<View> viewsTo,
                                @NonNull final AnimatorSet a) {
        // Only end values are given, so each property animates from its current value; a view left
        // at scale 0.5 and translation 100 grows back to 1 and slides back to 0.
        a.playTogether(
                ObjectAnimator.ofFloat(viewsFrom.peek(), View.ALPHA, 0).setDuration(animationDuration),
                ObjectAnimator.ofFloat(viewsTo.peek(), View.ALPHA, 1).setDuration(animationDuration),
                ObjectAnimator.ofFloat(viewsTo.peek(), View.SCALE_X, 1).setDuration(animationDuration),
                ObjectAnimator.ofFloat(viewsTo.peek(), View.SCALE_Y, 1).setDuration(animationDuration),
                ObjectAnimator.ofFloat(viewsTo.peek(), View.TRANSLATION_X, 0).setDuration(animationDuration),
                ObjectAnimator.ofFloat(viewsTo.peek(), View.TRANSLATION_Y, 0).setDuration(animationDuration)
        );
    }
}
