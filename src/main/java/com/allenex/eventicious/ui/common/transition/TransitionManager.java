package com.allenex.eventicious.ui.common.transition;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.search.SearchScreen;
import com.allenex.eventicious.ui.splash.SplashScreen;

import flow.Direction;
import flow.History;
import flow.Traversal;
import flow.TreeKey;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;

import java.util.Objects;
import java.util.Stack;

/**
 * Transition manager.
 */
final class TransitionManager {

    private final ViewGroup container;
    /**
     * One cache for all transitions, trimmed after each one by removeStale.
     */
    private final ViewCache history = new ViewCache();
    private Analytics stateListener;

    /**
     * Create a transition manager.
     *
     * @param container A container for animated views.
     */
    TransitionManager(@NonNull final ViewGroup container) {
        this.container = container;
    }

    /**
     * Perform a transition.
     *
     * @param traversal Information about the transition.
     * @return A source for observing the traversal progress.
     */
    @NonNull
    public Completable performTransition(@NonNull final Traversal traversal) {
        // History is recorded only after the transition emits its final view stack.
        return TransitionHost.create(traversal, container)
                .run(selectTransition(traversal), selectAnimator(traversal))
                .flatMapCompletable(stack -> runWithHistory(traversal, stack));
    }

    /**
     * Wraps {@link #recordHistory} in a completable.
     */
    @NonNull
    private CompletableSource runWithHistory(@NonNull final Traversal traversal,
                                             final Stack stack) {
        return Completable.fromAction(() -> recordHistory(traversal, stack));
    }

    /**
     * Update the view cache for the traversal and report the name of the top screen.
     *
     * @param traversal Current traversal.
     * @param stack The resulting view stack.
     */
    private void recordHistory(@NonNull final Traversal traversal,
                               final Stack stack) {
        // The top view must be a ScreenNameProvider to be tracked. If one is, setStateListener
        // must already have been called.
        history.removeStale(traversal);

        if (stack.size() > 0 && stack.peek() instanceof ScreenNameProvider) {
            stateListener.trackScreen(((ScreenNameProvider) stack.peek()).getScreenName());
        }
    }

    void setStateListener(@NonNull final Analytics stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * Select the traversal transition.
     *
     * @param traversal A traversal information.
     * @return A transition for the traversal.
     */
    @NonNull
    private Transition selectTransition(@NonNull final Traversal traversal) {
        // The first matching case wins, so reordering these checks changes which transition runs.
        if (isEnteringMain(traversal)) {
            return new SwapTransition((MenuKey) traversal.destination.top());
        } else if (isLeavingMain(traversal)) {
            return new NewScreenTransition(history);
        } else if (isReturningToSearch(traversal)) {
            // The parent views stay under the search screen for the popping case only. Here only
            // the destination view is stacked.
            return new ForwardTransition(createStackFor(traversal, false));
        } else if (isPoppingToSearch(traversal)) {
            return new BackwardTransition(createStackFor(traversal, true));
        } else if (isPoppingToSearch(traversal)) {
            return new ReplaceTransition();
        } else if (traversal.direction == Direction.REPLACE) {
            return new BackwardTransition(buildStackFor(traversal));
        } else if (traversal.direction == Direction.BACKWARD) {
            return new BackwardTransition(createStackFor(traversal, false));
        } else {
            return new BackwardTransition(buildStackFor(traversal));
        }
    }

    /**
     * Select the traversal animator.
     *
     * @param traversal A traversal information.
     * @return A custom transition animator for the traversal or a default transition animator.
     */
    @NonNull
    private AlphaAnimator selectAnimator(@NonNull final Traversal traversal) {
        // An animator supplied by a key always takes precedence over the defaults below.
        final AlphaAnimator customAnimator = findCustomAnimator(traversal);

        if (customAnimator != null) {
            return customAnimator;
        } else if (isEnteringMain(traversal)) {
            return new FadeTransition(container.getContext());
        } else if (isLeavingMain(traversal)) {
            return new ZoomTransition(container.getContext());
        } else if (isLeavingSearch(traversal)) {
            return new FadeTransition2();
        } else if (isPoppingToSearch(traversal)) {
            return new CrossFadeAnimator();
        } else {
            return new InstantTransition();
        }
    }

    private static boolean containsMainScreen(final History stack) {
        for (final Object key : stack) {
            if (key instanceof MenuKey) {
                return true;
            }
        }

        return false;
    }

    /**
     * Find a custom transition animator in keys.
     * @param traversal Traversal information.
     * @return An animator or {@code null} if the traversal has no custom animator.
     */
    @Nullable
    private AlphaAnimator findCustomAnimator(@NonNull final Traversal traversal) {
        // Going forward, the destination key picks the animator. Going backward, the origin key
        // does. REPLACE never uses a custom animator.
        if (traversal.direction == Direction.FORWARD && traversal.destination.top() instanceof TransitionProvider) {
            return TransitionProvider.class.cast(traversal.destination.top()).transitionFor(traversal);
        } else if (traversal.direction == Direction.BACKWARD && traversal.origin != null && traversal.origin.top() instanceof TransitionProvider) {
            return TransitionProvider.class.cast(traversal.origin.top()).transitionFor(traversal);
        }

        return null;
    }

    /**
     * Build a stack of views which should be active during the provided traversal.
     *
     * @param traversal Traversal information.
     * @return The stack for the provided traversal.
     */
    @NonNull
    private Stack<View> buildStackFor(@NonNull final Traversal traversal) {
        return buildStack(traversal, traversal.destination.top(), false);
    }

    /**
     * Build a stack of views for the destination key.
     *
     * @param traversal The traversal.
     * @param includeParent Set to true to include parent screen view.
     * @return A stack of views active during the provided traversal.
     */
    @NonNull
    private Stack<View> createStackFor(@NonNull final Traversal traversal, final boolean includeParent) {
        return buildStack(traversal, traversal.destination.top(), includeParent);
    }

    /**
     * Build a stack of views for the key, optionally preceded by the views of its parent keys.
     *
     * @param traversal The traversal.
     * @param includeParent Set to true to include parent screen view.
     * @return A stack of views which should be active during the provided traversal.
     */
    @NonNull
    private Stack<View> buildStack(@NonNull final Traversal traversal, final Object key, final boolean includeParent) {
        final Stack<View> stack = new Stack<>();

        // Parents are stacked first, recursively, until a key that is not a TreeKey. For C with
        // parent B and grandparent A, the stack is A, B, C from bottom to top.
        if (includeParent && (key instanceof TreeKey)) {
            for (final View view : buildStack(traversal, ((TreeKey) TreeKey.class.cast(key)).getParentKey(), true)) {
                stack.push(view);
            }
        }

        stack.push(history.obtainView(container.getContext(), traversal, key));

        return stack;
    }

    /**
     * Check if the user navigates to the main screen.
     *
     * @param traversal The traversal.
     * @return {@code true} if the destination is the main screen and the origin is not the splash screen.
     */
    private static boolean isEnteringMain(@NonNull final Traversal traversal) {
        // Arriving from the splash screen does not count, so that path falls through to the other
        // checks.
        return traversal.destination.top() instanceof MenuKey
                && traversal.origin != null
                && !(traversal.origin.top() instanceof SplashScreen);
    }

    /**
     * Check if the user navigates from the main screen to another screen.
     *
     * @param traversal The traversal.
     * @return {@code true} if the main screen is on top of the origin stack and the destination
     * stack contains the main screen.
     */
    private static boolean isLeavingMain(@NonNull final Traversal traversal) {
        // The main screen must be on top of the origin and present anywhere in the destination.
        return traversal.origin != null
                && traversal.origin.size() > 0
                && traversal.origin.top() instanceof MenuKey
                && containsMainScreen(traversal.destination);
    }

    /**
     * Check if the user navigates to a search screen that was opened from the origin screen.
     *
     * @param traversal The traversal.
     * @return {@code true} if the destination is a search screen whose origin key is the origin top.
     */
    private static boolean isReturningToSearch(@NonNull final Traversal traversal) {
        // An absent or empty origin becomes null, so a search screen whose origin key is null also
        // matches.
        final Object origin = (traversal.origin != null && traversal.origin.size() > 0)
                ? traversal.origin.top()
                : null;
        final Object destination = traversal.destination.top();

        if (destination instanceof SearchScreen) {
            return Objects.equals(((SearchScreen) destination).getOriginKey(), origin);
        }

        return false;
    }

    /**
     * Check if the user navigates back to the search screen.
     *
     * @param traversal The traversal.
     * @return {@code true} if the traversal goes backward to a search screen and the stack shrinks.
     */
    private static boolean isPoppingToSearch(@NonNull final Traversal traversal) {
        // The destination stack must be strictly smaller than the origin. Equal sizes do not
        // count.
        return traversal.origin != null
            && traversal.origin.size() > traversal.destination.size()
            && traversal.destination.top() instanceof SearchScreen
            && traversal.direction == Direction.BACKWARD;
    }

    /**
     * Check if the user leaves the search screen.
     *
     * @param traversal The traversal.
     * @return {@code true} if the search screen is on top of the origin stack.
     */
    private static boolean isLeavingSearch(@NonNull final Traversal traversal) {
        return traversal.origin != null
            && traversal.origin.size() > 0
            && traversal.origin.top() instanceof SearchScreen;
    }
}
