package com.allenex.eventicious.ui.common.transition;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.menu.MenuKey;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.Stack;

/**
 * Transitions between the main screen and any other screen.
 * The main screen view is created by its key.
 */
final class SwapTransition implements Transition {

    private final MenuKey screen;

    /**
     * Create a transition for main screen keys.
     * @param screen The main screen factory.
     */
    SwapTransition(@NonNull final MenuKey screen) {
        this.screen = screen;
    }

    @NonNull
    @Override
    public Single<Stack<View>> runTransition(@NonNull final TransitionHost hostView,
                                             @NonNull final AlphaAnimator alphaAnimator) {
        final ViewGroup contentContainer = hostView.getContentContainer();
        final ViewGroup menuContainer = hostView.getMenuContainer();
        // The first content child, or null when the container is empty, is handed to the key when
        // the menu view is created.
        final View menuView = screen.createView(contentContainer.getContext(),
                        contentContainer.getChildCount() > 0
                                ? contentContainer.getChildAt(0)
                                : null);

        // The snapshot is taken before showIncoming changes the containers, so it reflects the
        // views as they were.
        return Single.fromCallable(() -> createSnapshot(menuContainer, contentContainer))
                .doOnSuccess(snapshot -> showIncoming(contentContainer, menuView, menuContainer, alphaAnimator, snapshot))
                .flatMap(snapshot -> animateAndFinish(alphaAnimator, menuContainer, menuView, snapshot));
    }

    /**
     * Collect info about current child views.
     *
     * @param menuContainer The menu root container view.
     * @param contentContainer The content container view.
     * @return Child views snapshot.
     */
    @NonNull
    private static ViewStacks createSnapshot(@NonNull final ViewGroup menuContainer,
                                             @NonNull final ViewGroup contentContainer) {
        return new ViewStacks(menuContainer, contentContainer);
    }

    /**
     * Attach the menu view to the content container if it is empty and show the containers.
     *
     * @param contentContainer The content container view.
     * @param menuView The menu view to attach to the container.
     * @param menuContainer The menu root container view.
     * @param alphaAnimator The alpha animator.
     * @param snapshot Information about the current views.
     */
    private static void showIncoming(@NonNull final ViewGroup contentContainer,
                                     @NonNull final View menuView,
                                     @NonNull final ViewGroup menuContainer,
                                     @NonNull final AlphaAnimator alphaAnimator,
                                     @NonNull final ViewStacks snapshot) {
        // If the content container is empty, the menu view is added and becomes the only incoming
        // view. Otherwise the existing first child is the incoming view and menuView is not
        // attached here.
        if (contentContainer.getChildCount() == 0) {
            contentContainer.addView(menuView);
            snapshot.previousViews.push(menuView);
        }

        contentContainer.setVisibility(View.VISIBLE);
        menuContainer.setVisibility(View.VISIBLE);
        menuView.setVisibility(View.VISIBLE);
        // The menu container's children are the outgoing side, and the first content child is the
        // incoming side.
        alphaAnimator.applyAlpha(snapshot.childViews, snapshot.previousViews);

        for (final View view : snapshot.childViews) {
            if (view instanceof ViewLifecycle) {
                ((ViewLifecycle) ViewLifecycle.class.cast(view)).onViewAppearing();
            }
        }
    }

    /**
     * Animate the views and then hide the menu container.
     *
     * @param alphaAnimator The alpha animator.
     * @param menuContainer The menu root container view.
     * @param menuView The menu view.
     * @param snapshot Views snapshot.
     */
    private static SingleSource<Stack<View>> animateAndFinish(@NonNull final AlphaAnimator alphaAnimator,
                                                              @NonNull final ViewGroup menuContainer,
                                                              @NonNull final View menuView,
                                                              @NonNull final ViewStacks snapshot) {
        // The emitted stack is the content-side snapshot, not the menu children.
        return alphaAnimator
                .animate(snapshot.childViews, snapshot.previousViews)
                .doOnComplete(() -> hideOutgoing(menuContainer, snapshot, menuView))
                .toSingleDefault(snapshot.previousViews);
    }

    /**
     * Hide the menu container and detach its views.
     *
     * @param menuContainer The menu root container view.
     * @param snapshot Views snapshot.
     * @param menuView The menu view.
     */
    private static void hideOutgoing(@NonNull final ViewGroup menuContainer,
                                     @NonNull final ViewStacks snapshot,
                                     @NonNull final View menuView) {
        // Outgoing menu views get onViewDisappearing before they are detached. menuView gets
        // onViewAppeared last, even when it was not attached.
        menuContainer.setVisibility(View.GONE);

        for (final View view : snapshot.childViews) {
            if (view instanceof ViewLifecycle) {
                ((ViewLifecycle) ViewLifecycle.class.cast(view)).onViewDisappearing();
            }
        }

        menuContainer.removeAllViews();

        if (menuView instanceof ViewLifecycle) {
            ((ViewLifecycle) ViewLifecycle.class.cast(menuView)).onViewAppeared();
        }
    }

    /**
     * childViews keeps the menu children in index order, so the last child is on top.
     * previousViews holds at most the first content child.
     */
    private static class ViewStacks {

        final Stack<View> childViews;
        final Stack<View> previousViews;

        private ViewStacks(@NonNull final ViewGroup menuContainer,
                           @NonNull final ViewGroup contentContainer) {
            childViews = collectChildren(menuContainer);
            previousViews = collectFirstChild(contentContainer);
        }

        @NonNull
        private static Stack<View> collectChildren(@NonNull final ViewGroup container) {
            final Stack<View> views = new Stack<>();

            for (int i = 0; i < container.getChildCount(); ++ i) {
                views.push(container.getChildAt(i));
            }

            return views;
        }

        @NonNull
        private static Stack<View> collectFirstChild(@NonNull final ViewGroup container) {
            final Stack<View> views = new Stack<>();

            if (container.getChildCount() > 0) {
                views.push(container.getChildAt(0));
            }

            return views;
        }
    }
}
