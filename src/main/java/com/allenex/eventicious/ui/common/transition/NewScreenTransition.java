package com.allenex.eventicious.ui.common.transition;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.menu.MenuKey;

import flow.Traversal;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Stack;

/**
 * The transition happens as follows.
 * * The menu container is visible when destination screen is preparing.
 * * After the destination screen is ready, they are animated together, and the menu container goes
 * invisible.
 */
final class NewScreenTransition implements Transition {

    private final ViewCache viewFactory;

    /**
     * Create a {@link NewScreenTransition}.
     * @param viewFactory A cache of views for keys.
     */
    NewScreenTransition(@NonNull final ViewCache viewFactory) {
        this.viewFactory = viewFactory;
    }

    @NonNull
    @Override
    public Single<Stack<View>> runTransition(@NonNull final TransitionHost hostView,
                                             @NonNull final AlphaAnimator alphaAnimator) {
        final ViewGroup contentContainer = hostView.getContentContainer();
        final Traversal traversal = hostView.getHistory();
        final Stack<View> viewsTo = new Stack<>();

        // pre-inflate all new contents
        for (final ViewCreator key : (Iterable<ViewCreator>) traversal.destination::reverseIterator) {
            // The menu view lives in the menu container, so it is never added to the content
            // stack.
            if (key instanceof MenuKey) {
                continue;
            }

            final View view = viewFactory.obtainView(contentContainer.getContext(), traversal, key);

            // Each destination view ends up in the content container exactly once. A view in
            // another container is moved, and one already here is left in place.
            if (view.getParent() == null) {
                contentContainer.addView(view);
            } else if (view.getParent() != contentContainer) {
                if (view.getParent() instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) view.getParent();
                    parent.removeView(view);
                }

                contentContainer.addView(view);
            }

            viewsTo.push(view);
        }

        // keep a link to the current menu view
        final ViewGroup menuContainer = hostView.getMenuContainer();
        // The menu view is expected at index 0 of the menu container. It is the only outgoing
        // view.
        final View previousMenuView = menuContainer.getChildAt(0);
        final Stack<View> viewsFrom = new Stack<>();
        viewsFrom.push(previousMenuView);

        // The menu container stays visible while the destination views are prepared and animated,
        // and is hidden only at the end.
        return Completable.fromAction(() -> showAndPrepare(contentContainer, alphaAnimator, viewsFrom, viewsTo))
                .andThen(alphaAnimator.animate(wrapInStack(previousMenuView), viewsTo))
                .doOnComplete(() -> hideAndNotify(menuContainer, viewsTo))
                .toSingleDefault(viewsTo);
    }

    /**
     * Show the parent view and setup alpha.
     *
     * @param hostView The parent view for contents.
     * @param alphaAnimator The alpha animator.
     * @param viewsFrom Views from which to animate.
     * @param viewsTo Views to which to animate.
     */
    private static void showAndPrepare(@NonNull final ViewGroup hostView, @NonNull final AlphaAnimator alphaAnimator,
                                       @NonNull final Stack<View> viewsFrom,
                                       @NonNull final Stack<View> viewsTo) {
        hostView.setVisibility(View.VISIBLE);
        alphaAnimator.applyAlpha(viewsFrom, viewsTo);
    }

    /**
     * Hide the menu container and notify the destination view about the transition end.
     *
     * @param hostView The menu container.
     * @param viewsTo Views to which to animate.
     */
    private static void hideAndNotify(@NonNull final ViewGroup hostView,
                                      @NonNull final Stack<View> viewsTo) {
        // viewsTo must hold at least one non-menu view, or peek throws EmptyStackException.
        hostView.setVisibility(View.GONE);

        final View view = viewsTo.peek();

        if (view instanceof ViewLifecycle) {
            ((ViewLifecycle) ViewLifecycle.class.cast(view)).onViewAppeared();
        }
    }

    /**
     * Wrap a view in a stack.
     *
     * @param view The view to wrap.
     * @return A stack with the single view.
     */
    @NonNull
    private static Stack<View> wrapInStack(@NonNull final View view) {
        final Stack<View> stack = new Stack<>();
        stack.push(view);
        return stack;
    }

}
