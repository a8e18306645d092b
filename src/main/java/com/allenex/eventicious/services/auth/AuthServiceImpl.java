/*
 * Each of the three login methods gets an attendee id and a token from its own API call and hands
 * them to signIn. signIn fetches and saves the profile, stores the token for the event, makes it
 * the API's Authorization header and only then emits a LOGIN action. A reply without a token goes
 * to refusal, which turns the PIN status into an error. The Authorization header is one value
 * shared by all events: authorize points it at one event's token, and logout clears it only when
 * it holds that event's token.
 */
package com.allenex.eventicious.services.auth;

import com.allenex.eventicious.utils.DeviceInfo;
import com.allenex.eventicious.api.MobileApiSettings;
import com.allenex.eventicious.api.ProfileService;
import com.allenex.eventicious.api.model.user.AuthException;
import com.allenex.eventicious.api.model.user.PinStatus;
import com.allenex.eventicious.converters.ProfileMapperKt;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.logging.Logger2;
import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Objects;

/**
 * Signs the user in to an event through the API, keeps the token and the profile, and points the
 * API's Authorization header at the token of the event being shown.
 */
public final class AuthServiceImpl implements AuthComponent.AuthService {

    private final ProfileService api;
    private final MobileApiSettings apiSettings;
    private final EventDao.NotificationDao profiles;
    private final AuthComponent.CurrentUserStore users;
    private final PrefsRegistrationStore registration;
    private final android.content.Context context;

    /**
     * Serialized so that accepts from different threads are delivered one at a time; as a
     * PublishRelay it replays nothing, so a subscriber sees only the actions emitted after it
     * subscribes.
     */
    private final Relay<AuthAction> actions = PublishRelay.<AuthAction>create().toSerialized();

    /**
     * @param context gives this device's id, under which favorites and questions made before the
     *                sign-in are kept; they pass to the user on sign-in.
     */
    public AuthServiceImpl(final ProfileService api,
                           final MobileApiSettings apiSettings,
                           final EventDao.NotificationDao profiles,
                           final AuthComponent.CurrentUserStore users,
                           final PrefsRegistrationStore registration,
                           final android.content.Context context) {
        this.api = api;
        this.apiSettings = apiSettings;
        this.profiles = profiles;
        this.users = users;
        this.registration = registration;
        this.context = context;
    }

    @Override
    public Single<ProfileEntity> loginWithPin(final long eventId, final String pin) {
        return api.login(eventId, pin)
                .flatMap(reply -> signIn(eventId, reply.getId(), reply.getToken()));
    }

    @Override
    public Single<ProfileEntity> socialLogin(final long eventId, final String type, final String token,
                                            final String userId, final String email) {
        return api.loginSocial(eventId, type, token, userId, email)
                .flatMap(reply -> signIn(eventId, reply.getId(), reply.getToken()));
    }

    @Override
    public Single<ProfileEntity> quickLogin2(final long eventId, final ProfileEntity account) {
        // fromCallable defers tokenOf, so a missing token fails the returned Single instead of
        // throwing at call time; the quickstart uses the token already held for the account's own
        // event, then signs in to eventId.
        return Single.fromCallable(() -> tokenOf(account))
                .flatMap(token -> api.postQuickstart(eventId, account.getId(), token))
                .flatMap(reply -> signIn(eventId, reply.getId(), reply.getToken()));
    }

    @Override
    public Maybe<ProfileEntity> searchLogin2(final long eventId) {
        // Deferred so the store is read at subscription; with no token the result is empty without
        // reading the database, otherwise it is the profile signIn saved under this event id.
        return Maybe.defer(() -> users.hasCurrentUser(eventId) ? profiles.watchById(eventId) : Maybe.empty());
    }

    @Override
    public Completable authorize(final long eventId, final boolean active) {
        // With active false the header is cleared; with active true and no token stored for the
        // event it is also set to null.
        return Completable.fromAction(() -> apiSettings.setAuthorization(active ? users.getCurrentUser(eventId) : null));
    }

    @Override
    public Completable logout(final long eventId, final boolean resetRegistration) {
        // The token is forgotten before the stored profile is deleted; if the delete fails, the
        // token stays forgotten and no LOGOUT is emitted.
        return Completable
                .fromAction(() -> forget(eventId, resetRegistration))
                .andThen(profiles.deleteNotification(eventId))
                .doOnComplete(() -> actions.accept(new AuthAction(AuthAction.Type.LOGOUT, eventId)));
    }

    @Override
    public Observable<AuthAction> observeActions() {
        return actions;
    }

    /**
     * The profile is fetched with the new token before anything is kept, so a failed sign-in
     * leaves the previous state as it was.
     */
    private Single<ProfileEntity> signIn(final long eventId, final Long attendeeId, final String token) {
        // An empty token counts as none: a reply with id 42 and token "" goes to refusal with 42.
        if (token == null || token.isEmpty()) {
            return refusal(eventId, attendeeId);
        }

        // The profile is saved before the token is kept, so a failed save keeps nothing either.
        // The device-data call after keep has its error logged and swallowed, so the sign-in still
        // succeeds with the saved profile, and LOGIN is emitted last.
        return api.getProfileById(token)
                .map(profile -> ProfileMapperKt.toProfileEntity(profile, eventId))
                .flatMap(profile -> profiles.saveNotification(profile).toSingleDefault(profile))
                .doOnSuccess(profile -> keep(eventId, token))
                .flatMap(profile -> api.changePassword(token, DeviceInfo.getAndroidId(context))
                        .doOnError(e -> Logger2.warn("Auth", "Unable to pass this device's data to the user: %s", e.getMessage()))
                        .onErrorComplete()
                        .toSingleDefault(profile))
                .doOnSuccess(profile -> actions.accept(new AuthAction(AuthAction.Type.LOGIN, eventId)));
    }

    /**
     * A reply without a token means the server knows the attendee but lets them not in: the PIN
     * status says why.
     */
    private Single<ProfileEntity> refusal(final long eventId, final Long attendeeId) {
        if (attendeeId == null) {
            return Single.error(new AuthException("Sign-in refused", null));
        }

        // This always ends in an error: a null or SENT status gives the plain AuthException, and
        // any other status is carried by an AuthError, so callers can tell premoderation from
        // declined.
        return api.getPinStatus(eventId, String.valueOf(attendeeId))
                .flatMap(status -> Single.error(status.getStatus() == null || status.getStatus() == PinStatus.Status.SENT
                        ? new AuthException("Sign-in refused", null)
                        : new AuthError(status.getStatus())));
    }

    private String tokenOf(final ProfileEntity account) throws AuthException {
        // The token is looked up for the account's own event, not for the event being signed in
        // to.
        final String token = users.getCurrentUser(account.getEventId());

        if (token == null) {
            throw new AuthException("No user is signed in to event " + account.getEventId(), null);
        }

        return token;
    }

    private void keep(final long eventId, final String token) {
        users.setCurrentUser(eventId, token);
        // The header switches at once, so calls after this sign-in carry the new token even if
        // another event's token was set before.
        apiSettings.setAuthorization(token);
    }

    private void forget(final long eventId, final boolean resetRegistration) {
        // Read before the clear, for the header check below.
        final String token = users.getCurrentUser(eventId);

        users.setCurrentUser(eventId, null);

        // Only the event's own token is dropped from the API; another event's stays.
        if (token != null && Objects.equals(apiSettings.getAuthorization(), token)) {
            apiSettings.setAuthorization(null);
        }

        if (resetRegistration) {
            registration.resetRegistration(eventId);
        }
    }
}
