package com.allenex.eventicious.services;

import com.jakewharton.rxrelay2.PublishRelay;

import flow.v;

import com.allenex.eventicious.ui.common.transition.TransitionDispatcher;

import io.reactivex.i;

/**
 * Relays screen events to deliver to observers.
 */
public final class NavigationRelay implements TransitionDispatcher.DispatchListener {

    private PublishRelay<v> events = PublishRelay.a();

    /**
     * Holds the latest finished event so observe can return it to callers that subscribe later.
     */
    private com.jakewharton.rxrelay2.b_2<v> lastEvent = com.jakewharton.rxrelay2.b_2.a();

    @Override
    public void onTransitionStarted(final v event) {
        // Do nothing
    }

    @Override
    public void onTransitionFinished(final v event) {
        // Events are relayed only once a transition finishes; started transitions are ignored.
        this.events.accept(event);

        this.lastEvent.accept(event);
    }

    /**
     * Gets the last finished navigation event.
     *
     * @return a source with the last event, or an empty one if there was none.
     */
    public i<v> observe() {
        if (lastEvent.b() != null) {
            return i.a(lastEvent.b());
        }

        return i.a();
    }
}
