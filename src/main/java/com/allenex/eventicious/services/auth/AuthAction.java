package com.allenex.eventicious.services.auth;

/**
 * A sign-in or sign-out of the user of one event.
 */
public final class AuthAction {

    public enum Type {
        LOGIN,
        LOGOUT
    }

    private final Type type;
    private final long eventId;

    public AuthAction(final Type type, final long eventId) {
        this.type = type;
        this.eventId = eventId;
    }

    public Type getType() {
        return type;
    }

    public long getEventId() {
        return eventId;
    }

    @Override
    public String toString() {
        return type + "[" + eventId + "]";
    }
}
