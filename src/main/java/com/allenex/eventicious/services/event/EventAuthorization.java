package com.allenex.eventicious.services.event;

import com.allenex.eventicious.services.auth.AuthComponent;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.functions.Function;

/**
 * The name the session questions use for the event's authorization check; the check itself is
 * {@link EventComponents.AuthorizationCheck}.
 */
public final class EventAuthorization {

    private EventAuthorization() {
    }

    public static final class Checks {

        private Checks() {
        }

        /**
         * True while the user has no sign-in for the event (nobody to post or like as).
         */
        public static Function<Maybe<EventContracts.EventState>, Single<Boolean>> observeAuthorization(
                final AuthComponent.CurrentUserStore accountSource) {

            return EventComponents.AuthorizationCheck.create(accountSource);
        }
    }
}
