/*
 * Supplies data to the sign-in screen. Attendee questions are answered from the AttendeeModel
 * passed in, the current event id comes from the event controller, PIN login goes through the auth
 * service and PIN status comes from the profile API. Login results are tracked through the base
 * class's tracker and then mapped to a post-auth action by the injected transformer. A null
 * attendee is accepted and gives defaults: no name, no phone contact, no PIN sending, and an
 * attempt count of 4.
 */
package com.allenex.eventicious.ui.registration.signin;

import com.allenex.eventicious.api.ProfileService;
import com.allenex.eventicious.api.model.user.AuthException;
import com.allenex.eventicious.api.model.user.PinStatus;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.ProfileHandler;
import com.allenex.eventicious.ui.registration.AttendeeModel;
import com.allenex.eventicious.ui.registration.base.BaseRegistrationPresenter;
import com.allenex.eventicious.ui.registration.common.PostAuth;

import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleSource;

final class SignInInteractor extends BaseRegistrationPresenter implements SignInContract.SignInDataSource {

    private final ProfileService authApi;
    private final AuthComponent.AuthService authStorage;
    private final PostAuth.ActionTransformer postAuth;
    private final AttendeeModel attendee;
    private final int requestCode;

    SignInInteractor(
            EventContracts.EventController dataSource,
            AuthComponent.RegistrationStore storage,
            AuthComponent.AuthService authStorage,
            ProfileService authApi,
            Analytics analytics,
            PostAuth.ActionTransformer postAuth,
            AttendeeModel attendee,
            int requestCode
    ) {
        super(dataSource, storage, analytics);

        this.authApi = authApi;
        this.postAuth = postAuth;
        this.attendee = attendee;
        this.authStorage = authStorage;
        this.requestCode = requestCode;
    }

    private String getAttendeeName() {
        // A null contact, or no attendee at all, makes attendeeName's fromCallable complete empty.
        return attendee != null ? attendee.getContact() : null;
    }

    @Override
    public Maybe<String> attendeeName() {
        return Maybe.fromCallable(this::getAttendeeName);
    }

    @Override
    public Single<PostAuth.Action> requestAuth(String code) {
        // Reads the event id from the controller's state, drops an id of -1, logs in with the PIN
        // for that event and records success or an AuthException failure. It then composes the
        // result with postAuth to get the follow-up action.
        return dataSource
                .observe()
                .map(EventContracts.EventState::getId)
                .filter(SignInInteractor::isValidTimestamp)
                .flatMapSingle(eventId -> authorize(code, eventId))
                .doOnSuccess(this::onAuthSuccess)
                .doOnError(this::onAuthError)
                .compose(postAuth);
    }

    private static boolean isValidTimestamp(Long id) {
        return id != -1L;
    }

    private SingleSource<ProfileEntity> authorize(String code, Long eventId) {
        return authStorage.loginWithPin(eventId, code);
    }

    private void onAuthSuccess(ProfileEntity p) {
        // Reports the request code given at construction and the count from getAttemptCount.
        getTracker().trackSignIn(requestCode, getAttemptCount());
    }

    private void onAuthError(Throwable e) {
        // Only AuthException failures are tracked; network and other errors pass through
        // unrecorded.
        if (e instanceof AuthException) {
            getTracker().trackSignInFailed();
        }
    }

    @Override
    public Single<Boolean> hasNoAttendee() {
        // When getEvent() completes empty the answer defaults to true; otherwise it depends only
        // on whether an attendee was supplied, not on the event itself.
        return getEvent()
                .map(this::isAttendeeMissing)
                .toSingle(true);
    }

    private Boolean isAttendeeMissing(ProfileHandler p) {
        return attendee == null;
    }

    @Override
    public Single<Boolean> hasNoAttendeeId() {
        // Maps the event's isClosed flag and defaults to false when there is no event.
        return getEvent().map(ProfileHandler::isClosed).toSingle(false);
    }

    @Override
    public Single<Boolean> isPhoneContact() {
        return Single.fromCallable(this::checkPhoneContact);
    }

    private Boolean checkPhoneContact() {
        return attendee != null && attendee.getContactType() == AttendeeModel.ContactType.PHONE;
    }

    @Override
    public Single<Boolean> canSendPin() {
        return Single.fromCallable(this::hasPhoneAndId);
    }

    private Boolean hasPhoneAndId() {
        // True only for an attendee that has both an attendee id and a phone contact;
        // isPhoneContact checks the contact type alone.
        return attendee != null && attendee.getAttendeeId() != null && attendee.getContactType() == AttendeeModel.ContactType.PHONE;
    }

    @Override
    public Single<PinStatus> pinStatus() {
        return dataSource
                .observe()
                .map(EventContracts.EventState::getId)
                .flatMapSingle(this::requestPin);
    }

    /**
     * Without an attendee id the request fails with a NullPointerException instead of calling the
     * API.
     */
    private SingleSource requestPin(Long eventId) {
        String attendeeId = attendee != null ? attendee.getAttendeeId() : null;

        if (attendeeId == null) {
            return Single.error(new NullPointerException("attendeeId cannot be null"));
        }

        return authApi.getPinStatus(eventId, attendeeId);
    }

    public int getAttemptCount() {
        // With no attendee the count is a fixed 4; otherwise the attendee's contact flags are
        // returned as the count.
        return attendee == null ? 4 : attendee.getContactFlags();
    }
}
