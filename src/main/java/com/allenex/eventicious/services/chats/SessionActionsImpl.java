/*
 * Binds a registry, an event id and a user id so callers can join, leave or check membership
 * without passing ids. Each call looks the session up in the registry and forwards the user id to
 * it.
 */
package com.allenex.eventicious.services.chats;

import io.reactivex.Completable;
import io.reactivex.Observable;

public final class SessionActionsImpl implements ChatServices.SessionActions {

    private final ChatServices.SessionRegistry registry;

    private final long eventId;

    private final long userId;

    public SessionActionsImpl(ChatServices.SessionRegistry registry, long eventId, long userId) {
        this.registry = registry;
        this.eventId = eventId;
        this.userId = userId;
    }

    @Override
    public Completable join() {
        // If no session exists for the event, findSession completes empty and flatMapCompletable
        // completes without calling join.
        return this.registry.findSession(eventId)
                .flatMapCompletable(session -> session.join(userId));
    }

    @Override
    public Completable leave() {
        return this.registry.findSession(eventId)
                .flatMapCompletable(session -> session.leave(userId));
    }

    @Override
    public Observable<Boolean> isJoined() {
        // With no session for the event this is an empty Observable, not a false value.
        return this.registry.findSession(eventId)
                .flatMapObservable(session -> session.isJoined(userId));
    }
}
