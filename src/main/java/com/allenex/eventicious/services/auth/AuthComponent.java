package com.allenex.eventicious.services.auth;

import com.allenex.eventicious.db.entities.ProfileEntity;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Sign-in state of the app: the signed-in user of each event, the sign-in calls and the events
 * where the user chose not to register.
 */
public interface AuthComponent {

    AuthService getAuthService();

    CurrentUserStore getCurrentUserStore();

    RegistrationStore getRegistrationStore();

    default AuthService getService() {
        return getAuthService();
    }

    default AuthService account() {
        return getAuthService();
    }

    default CurrentUserStore getUserStore() {
        return getCurrentUserStore();
    }

    default CurrentUserStore getCurrentUser() {
        return getCurrentUserStore();
    }

    default CurrentUserStore getSession() {
        return getCurrentUserStore();
    }

    default CurrentUserStore session() {
        return getCurrentUserStore();
    }

    interface AuthService {

        /**
         * Signs in to the event with the PIN the attendee received and keeps the user's token and
         * profile.
         */
        Single<ProfileEntity> loginWithPin(long eventId, String pin);

        /**
         * Signs in to the event with a Facebook or VK account.
         *
         * @param type  "facebook" or "vk".
         * @param token the network's access token.
         */
        Single<ProfileEntity> socialLogin(long eventId, String type, String token, String userId, String email);

        /**
         * Signs in to the event as the user of another event's stored profile.
         */
        Single<ProfileEntity> quickLogin2(long eventId, ProfileEntity account);

        /**
         * The stored profile of the event's signed-in user; empty when nobody is signed in.
         */
        Maybe<ProfileEntity> searchLogin2(long eventId);

        /**
         * Makes the API send the token of the event's user, or no token when the event has none.
         *
         * @param active false drops the token whatever the event.
         */
        Completable authorize(long eventId, boolean active);

        /**
         * Forgets the event's user: token, stored profile, and the API's token.
         *
         * @param resetRegistration true also forgets that the user skipped registration, so the
         *                          event offers it again.
         */
        Completable logout(long eventId, boolean resetRegistration);

        default Completable logout(final long eventId) {
            return logout(eventId, false);
        }

        default Completable logout3(final long eventId, final boolean resetRegistration) {
            return logout(eventId, resetRegistration);
        }

        /**
         * Emits each sign-in and sign-out from now on.
         */
        Observable<AuthAction> observeActions();
    }

    /**
     * The token of the signed-in user of each event.
     */
    interface CurrentUserStore {

        /**
         * @return the token, or null when nobody is signed in to the event.
         */
        String getCurrentUser(long eventId);

        boolean hasCurrentUser(long eventId);

        /**
         * A null or empty token signs the user out of the event.
         */
        void setCurrentUser(long eventId, String token);

        /**
         * Emits the event's token at once and on each change; "" when nobody is signed in.
         */
        Observable<String> observeCurrentUser(long eventId);
    }

    interface RegistrationStore {

        Single<Boolean> isRegistrationSkipped(long eventId);

        Completable skipRegistration(long eventId);
    }
}
