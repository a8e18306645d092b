/*
 * Screen transition that plays the hide animation on the search view at the top of the source
 * stack. It then removes that view from its parent and completes. Alpha is left to the animation
 * itself.
 */
package com.allenex.eventicious.ui.search;

import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.transition.AlphaAnimator;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;

import java.util.Stack;

/** Screen exit transition. Hides the Search screen using its own animation. */
final class SearchExitTransition implements AlphaAnimator {

    @Override
    public Completable animate(final Stack<View> source, final Stack<View> destination) {
        final SearchView view = SearchView.class.cast(source.peek());

        return Completable.create(emitter -> {
            hideSearch(view, emitter);
        });
    }

    private static void hideSearch(final SearchView view, final CompletableEmitter emitter) {
        view.hide(() -> {
            removeView(view, emitter);
        });
    }

    private static void removeView(final SearchView view, final CompletableEmitter emitter) {
        // Removal waits for the animation to end so the view stays visible while it collapses. The
        // Completable completes only after the view is gone.
        ViewGroup.class.cast(view.getParent()).removeView(view);
        emitter.onComplete();
    }

    @Override
    public void applyAlpha(final Stack<View> source, final Stack<View> destination) {
    }
}
