/*
 * Receives Flow traversals and hands each one to a TransitionManager, and routes activity results,
 * permission results and back-button queries to the top screen view. setContainer must run before
 * dispatch or setStateListener, because it creates the manager. The first transition into an empty
 * container inflates the main content layout and caches the content and menu containers that the
 * routing methods use. The traversing flag is set when dispatch starts and cleared in the
 * completion callback, and listeners hear about the start before any work and about the finish
 * after Flow's callback.
 */
package com.allenex.eventicious.ui.common.transition;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.common.back.BackHandler;
import com.allenex.eventicious.ui.common.navigation.ActivityResults;
import com.allenex.eventicious.ui.menu.MenuKey;

import flow.Direction;
import flow.Dispatcher;
import flow.Flow;
import flow.Traversal;
import flow.TraversalCallback;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import ooo.shpyu.R;

/**
 * Dispatcher for flow traversals.
 */
public class TransitionDispatcher implements ActivityResults.ActivityCallbacks, ActivityResults.PermissionResultHandler, Dispatcher {

    /**
     * A set, so a listener added twice is notified once; the notification order is not fixed.
     */
    private final Set<DispatchListener> listeners = new HashSet<>();

    private ViewGroup container;
    /**
     * Both stay null until the first dispatch that inflates the main layout, so the routing
     * methods reach them only after the outer container has children.
     */
    private ViewGroup contentContainer;
    private ViewGroup menuContainer;

    private TransitionManager transitionManager;
    /**
     * Makes canGoBack report true for the whole transition, including the error path, which also
     * runs the completion callback.
     */
    private boolean traversing;

    public void setContainer(@NonNull final ViewGroup container) {
        this.container = container;
        // Each call replaces the manager, discarding its view cache and state listener, so
        // setStateListener has to be called again afterwards.
        transitionManager = new TransitionManager(container);
    }

    public void addListener(@NonNull final DispatchListener listener) {
        listeners.add(listener);
    }

    /**
     * Dispatch a flow traversal.
     * @param traversal The traversal.
     * @param callback The callback to call when the traversal is completed.
     */
    @Override
    @SuppressLint("CheckResult")
    public void dispatch(@NonNull final Traversal traversal, @NonNull final TraversalCallback callback) {
        Logger2.debug("Dispatcher", "Dispatch traversal %s\n\torigin = %s\n\tdestination = %s", traversal.direction, traversal.origin, traversal.destination);

        traversing = true;

        // Every outcome goes through this wrapper: clear the flag, complete Flow's traversal, then
        // tell the listeners it finished.
        final TraversalCallback finishTraversalCallback = () -> {
            traversing = false;

            callback.onTraversalCompleted();

            for (final DispatchListener listener : listeners) {
                listener.onTransitionFinished(traversal);
            }
        };

        for (final DispatchListener listener : listeners) {
            listener.onTransitionStarted(traversal);
        }

        final ViewCreator newKey = traversal.destination.top();

        // When the top key does not change, nothing is animated; origin [A, B] and destination [C,
        // B] complete at once with no view changes.
        if (traversal.origin != null && Objects.equals(traversal.origin.top(), newKey)) {
            finishTraversalCallback.onTraversalCompleted();
        } else if (traversal.direction == Direction.REPLACE && traversal.origin == null && container.getChildCount() > 0) {
            finishTraversalCallback.onTraversalCompleted();
        } else {
            // Inflation only happens into an empty container, so the cached content and menu
            // containers come from the first inflation.
            if (container.getChildCount() == 0) {
                View.inflate(container.getContext(), R.layout.a_main_content, container);
                contentContainer = (ViewGroup) container.findViewById(R.id.root_content_container);
                menuContainer = (ViewGroup) container.findViewById(R.id.root_menu_container);
            }

            // The Disposable is not kept, which the CheckResult suppression on dispatch covers;
            // both success and error end in finishTraversalCallback.
            transitionManager.performTransition(traversal)
                    .subscribe(finishTraversalCallback::onTraversalCompleted, error -> onTransitionError(finishTraversalCallback, error));
        }
    }

    /**
     * Flow is told the traversal is complete even when the transition fails, so navigation is not
     * left waiting. The error itself is logged.
     */
    private static void onTransitionError(@NonNull final TraversalCallback callback, Throwable error) {
        Log.e("Dispatcher", "Transition failed", error);
        callback.onTraversalCompleted();
    }


    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // The check is on the outer container, but the result goes to the content container, which
        // passes it to its last child.
        if (container.getChildCount() > 0) {
            dispatchActivityResultTo(contentContainer, requestCode, resultCode, data);
        }
    }

    @Override
    public void dispatchPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (container.getChildCount() > 0) {
            dispatchPermissionsResultTo(contentContainer, requestCode, permissions, grantResults);
        }
    }

    /**
     * For a MenuKey top, the menu container has a different id from the content container, so it
     * reaches the default branch and handles back only if that container itself is a BackHandler.
     */
    private boolean topHandlesBack() {
        if (container.getChildCount() > 0) {
            if (Flow.get(container.getContext()).getHistory().top() instanceof MenuKey) {
                return handlesBack(menuContainer);
            } else {
                return handlesBack(contentContainer);
            }
        } else {
            return false;
        }
    }

    /**
     * While traversing, this returns true whatever hwButton is. Otherwise only hardware presses
     * count, and isMainScreen, which calls MenuKey.tryGoBack, runs only if topHandlesBack returned
     * false.
     */
    public boolean canGoBack(boolean hwButton) {
        return traversing
            || (hwButton && (topHandlesBack() || isMainScreen()));
    }

    private boolean isMainScreen() {
        return MenuKey.tryGoBack(Flow.get(container.getContext()));
    }

    /**
     * The content container passes the query to its last child, the top of the view stack; with
     * children [List, Detail], only Detail is asked.
     */
    private boolean handlesBack(final View view) {
        switch (view.getId()) {
            case R.id.root_content_container:
                if (view instanceof ViewGroup) {
                    final ViewGroup vp = (ViewGroup) view;
                    return vp.getChildCount() > 0 && handlesBack(vp.getChildAt(vp.getChildCount() - 1));
                } else {
                    return false;
                }

            default:
                return (view instanceof BackHandler) && ((BackHandler) view).handleBack();
        }
    }

    /**
     * Like handlesBack, this delivers only to the content container's last child; earlier children
     * never receive the result.
     */
    private void dispatchActivityResultTo(final View view, final int requestCode, final int resultCode, final Intent data) {
        switch (view.getId()) {
            case R.id.root_content_container:
                if (view instanceof ViewGroup) {
                    final ViewGroup vp = (ViewGroup) view;
                    if (vp.getChildCount() > 0) {
                        dispatchActivityResultTo(vp.getChildAt(vp.getChildCount() - 1), requestCode, resultCode, data);
                    }
                }
                break;

            default:
                if (view instanceof ActivityResults.ActivityCallbacks) {
                    ((ActivityResults.ActivityCallbacks) view).dispatchActivityResult(requestCode, resultCode, data);
                }
        }
    }

    private void dispatchPermissionsResultTo(final View view, final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (view.getId()) {
            case R.id.root_content_container:
                if (view instanceof ViewGroup) {
                    final ViewGroup vp = (ViewGroup) view;
                    if (vp.getChildCount() > 0) {
                        dispatchPermissionsResultTo(vp.getChildAt(vp.getChildCount() - 1), requestCode, permissions, grantResults);
                    }
                }
                break;

            default:
                if (view instanceof ActivityResults.PermissionResultHandler) {
                    ((ActivityResults.PermissionResultHandler) view).dispatchPermissionsResult(requestCode, permissions, grantResults);
                }
        }
    }

    /**
     * transitionManager exists only after setContainer, so calling this first throws a
     * NullPointerException.
     */
    public void setStateListener(@NonNull final Analytics stateListener) {
        transitionManager.setStateListener(stateListener);
    }

    public interface DispatchListener {
        void onTransitionStarted(@NonNull Traversal traversal);
        void onTransitionFinished(@NonNull Traversal traversal);
    }
}
