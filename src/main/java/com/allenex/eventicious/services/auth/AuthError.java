package com.allenex.eventicious.services.auth;

import com.allenex.eventicious.api.model.user.PinStatus;

/**
 * The server knows the attendee but does not let them in yet (premoderation) or at all (declined).
 */
public final class AuthError extends Exception {

    private final PinStatus.Status status;

    public AuthError(final PinStatus.Status status) {
        super("Sign-in refused: " + status);
        this.status = status;
    }

    public PinStatus.Status getStatus() {
        return status;
    }
}
