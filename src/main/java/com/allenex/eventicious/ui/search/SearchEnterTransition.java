/*
 * Screen transition that plays the search view's reveal once the incoming view has been laid out,
 * and completes when that animation ends. The top view of the destination stack must be a
 * SearchView. Alpha is not set directly, because the reveal animation manages the view's alpha
 * itself.
 */
package com.allenex.eventicious.ui.search;

import android.view.View;

import com.allenex.eventicious.ui.common.transition.AlphaAnimator;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;

import java.util.Stack;

/** Screen enter transition. Shows the Search screen using its own animation. */
final class SearchEnterTransition implements AlphaAnimator {

    @Override
    public Completable animate(final Stack<View> source, final Stack<View> destination) {
        final SearchView view = SearchView.class.cast(destination.peek());

        // The layout listener is registered only when the Completable is subscribed.
        return Completable.create(emitter -> {
            showWhenLaidOut(view, emitter);
        });
    }

    private void showWhenLaidOut(final SearchView view, final CompletableEmitter emitter) {
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(final View v,
                                       final int left,
                                       final int top,
                                       final int right,
                                       final int bottom,
                                       final int oldLeft,
                                       final int oldTop,
                                       final int oldRight,
                                       final int oldBottom) {

                // The listener removes itself first so the reveal runs once. Waiting for layout
                // matters because the reveal reads the view's width and height, which are zero
                // before layout.
                view.removeOnLayoutChangeListener(this);
                view.show(emitter::onComplete);
            }
        });
    }

    @Override
    public void applyAlpha(final Stack<View> source, final Stack<View> destination) {
    }
}
