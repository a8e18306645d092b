package com.allenex.eventicious.ui.common.transition;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.View;

import com.allenex.eventicious.ui.common.util.AnimationCompletables;
import com.allenex.eventicious.ui.common.util.ViewAnimations2;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * An instant transition between views.
 */
class InstantTransition implements AlphaAnimator {

    /**
     * Every outgoing view except the top one is hidden at once, so only the top one shows while it
     * animates out. All incoming views start fully transparent.
     */
    @Override
    public void applyAlpha(@NonNull final Stack<View> viewsFrom, @NonNull final Stack<View> viewsTo) {
        if (viewsFrom.size() > 0) {
            for (final View v : viewsFrom) {
                v.setAlpha(0);
            }

            viewsFrom.peek().setAlpha(1);
        }

        for (final View v : viewsTo) {
            v.setAlpha(0);
        }
    }

    @NonNull
    @Override
    public Completable animate(@NonNull final Stack<View> viewsFrom,
                               @NonNull final Stack<View> viewsTo) {
        return Single.just(Pair.create(viewsFrom, viewsTo))
                .map(p -> createAnimationsFor(p))
                .flatMapCompletable(Completable::merge);
    }

    /**
     * Create animations in the pair of view stacks.
     *
     * @param p A pair of view stacks.
     * @return A list of animations.
     */
    private static List<Completable> createAnimationsFor(@NonNull final Pair<Stack<View>, Stack<View>> p) {
        return createAnimations(p.first, p.second);
    }

    /**
     * Create animations in these view stacks.
     *
     * @param viewsFrom A previous view stack.
     * @param viewsTo A new view stack.
     * @return A list of animations.
     */
    @NonNull
    private static List<Completable> createAnimations(@NonNull final Stack<View> viewsFrom,
                                                      @NonNull final Stack<View> viewsTo) {
        // Only the top outgoing view animates out. Each incoming view adds two completables, so
        // three incoming views and a non-empty outgoing stack give seven entries.
        final List<Completable> animation = new ArrayList<>(viewsTo.size() + (viewsFrom.isEmpty() ? 1 : 0));

        if (!viewsFrom.isEmpty()) {
            animation.add(ViewAnimations2.animateOut(viewsFrom.peek()));
        }

        // All incoming views are animated, not just the top, because applyAlpha hid every one of
        // them.
        for (final View v : viewsTo) {
            animation.add(AnimationCompletables.forView(v));
            animation.add(ViewAnimations2.animateIn(v));
        }

        return animation;
    }
}
