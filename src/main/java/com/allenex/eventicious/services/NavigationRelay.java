package com.allenex.eventicious.services;

import com.jakewharton.rxrelay2.PublishRelay;

import flow.Traversal;

import com.allenex.eventicious.ui.common.transition.TransitionDispatcher;

import io.reactivex.Maybe;

/**
 * Relays screen events to deliver to observers.
 */
public final class NavigationRelay implements TransitionDispatcher.DispatchListener {

    private PublishRelay<Traversal> events = PublishRelay.create();

    /**
     * Holds the latest finished event so observe can return it to callers that subscribe later.
     */
    private com.jakewharton.rxrelay2.BehaviorRelay<Traversal> lastEvent = com.jakewharton.rxrelay2.BehaviorRelay.create();

    @Override
    public void onTransitionStarted(final Traversal event) {
        // Do nothing
    }

    @Override
    public void onTransitionFinished(final Traversal event) {
        // Events are relayed only once a transition finishes; started transitions are ignored.
        this.events.accept(event);

        this.lastEvent.accept(event);
    }

    /**
     * Gets the last finished navigation event.
     *
     * @return a source with the last event, or an empty one if there was none.
     */
    public Maybe<Traversal> observe() {
        if (lastEvent.getValue() != null) {
            return Maybe.just(lastEvent.getValue());
        }

        return Maybe.empty();
    }
}
