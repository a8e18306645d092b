/*
 * Removes the last child of the content container while the remaining children animate back in.
 * The outgoing and remaining stacks are read from the container as soon as runTransition is
 * called. On subscription, applyAlpha prepares both stacks and the animator runs. When it
 * completes, each outgoing view's state is saved into the traversal if the view carries a Flow
 * key, and the view is removed. The new top view then gets onViewAppeared, and the Single emits
 * the remaining stack.
 */
package com.allenex.eventicious.ui.common.transition;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import flow.Traversal;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Stack;

import ooo.shpyu.R;

final class ReplaceTransition implements Transition {
    @NonNull
    @Override
    public Single<Stack<View>> runTransition(@NonNull final TransitionHost hostView,
                                             @NonNull final AlphaAnimator alphaAnimator) {
        final ViewGroup contentContainer = hostView.getContentContainer();
        // With children [A, B, C], previousViews is [C] and views is [A, B], with B on top.
        final Stack<View> previousViews = lastChildStack(contentContainer);
        final Stack<View> views = allButLastStack(contentContainer);

        // alphaAnimator.animate is called here, when runTransition builds the chain, so animators
        // that peek at call time see the stacks before applyAlpha has run; only the subscription
        // to the animation waits for prepareStacks.
        return Completable.fromAction(() -> prepareStacks(alphaAnimator, previousViews, views))
                .andThen(alphaAnimator.animate(previousViews, views))
                .doOnComplete(() -> finishStacks(hostView, contentContainer, previousViews, views))
                .toSingleDefault(views);
    }

    /**
     * Apply the initial alpha values to the views.
     *
     * @param alphaAnimator The alpha animator.
     * @param previousViews Views of the outgoing screen.
     * @param views Views of the remaining screens.
     */
    private static void prepareStacks(@NonNull final AlphaAnimator alphaAnimator, @NonNull final Stack<View> previousViews, @NonNull final Stack<View> views) {
        alphaAnimator.applyAlpha(previousViews, views);
    }

    /**
     * Remove the outgoing views and notify the top remaining view.
     *
     * @param history The transition host.
     * @param contentContainer The content container view.
     * @param previousViews Views of the outgoing screen.
     * @param views Views of the remaining screens.
     */
    private static void finishStacks(@NonNull final TransitionHost history,
                                     @NonNull final ViewGroup contentContainer,
                                     @NonNull final Stack<View> previousViews,
                                     @NonNull final Stack<View> views) {
        // Removal happens before notification, so the notified view is the top of what actually
        // remains in the container.
        removeViews(history.getHistory(), contentContainer, previousViews);

        // A container that held a single child leaves views empty, and peek would throw
        // EmptyStackException without this check.
        if (views.size() > 0) {
            final View view = views.peek();

            if (view instanceof ViewLifecycle) {
                ((ViewLifecycle) ViewLifecycle.class.cast(view)).onViewAppeared();
            }
        }
    }

    @NonNull
    private static Stack<View> lastChildStack(@NonNull final ViewGroup container) {
        final Stack<View> views = new Stack<>();

        views.push(container.getChildAt(container.getChildCount() - 1));

        return views;
    }

    @NonNull
    private static Stack<View> allButLastStack(@NonNull final ViewGroup container) {
        final Stack<View> views = new Stack<>();

        // The bound stops before the last index; with one child the loop never runs.
        for (int i = 0; i < container.getChildCount() - 1; ++i) {
            views.push(container.getChildAt(i));
        }

        return views;
    }

    private static void removeViews(@NonNull final Traversal traversal,
                                    @NonNull final ViewGroup hostView,
                                    @NonNull final Stack<View> views) {
        for (final View view : views) {
            // Views without a flow tag are removed without their state being saved.
            final Object key = view.getTag(R.id.flow_tag);

            if (key != null) {
                traversal.getState(key).save(view);
            }

            hostView.removeView(view);
        }
    }
}
