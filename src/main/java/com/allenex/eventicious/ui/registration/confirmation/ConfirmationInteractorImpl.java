/*
 * Holds the data and network side of registration confirmation: the phone or e-mail the presenter
 * feeds in, the chosen confirmation type and the country code. The presenter pushes input through
 * the setters as the user types, then subscribes to observeRegistration. That call pairs the
 * current event with the chosen type, builds a RegistrationRequest and sends it through
 * ProfileService. On success it stores the token, contact type and current event before returning
 * a RegistrationInfo. The confirmationType holder is shared with the screen key that creates this
 * object, so a type set here outlives the view.
 */
package com.allenex.eventicious.ui.registration.confirmation;

import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.allenex.eventicious.api.ProfileService;
import com.allenex.eventicious.api.model.event.ProfileComponent;
import com.allenex.eventicious.api.model.user.RegistrationRequest;
import com.allenex.eventicious.api.model.user.RegistrationResponse;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.ProfileHandler;
import com.allenex.eventicious.ui.country.CountryCode;
import com.allenex.eventicious.ui.registration.AttendeeModel;
import com.allenex.eventicious.ui.registration.RegistrationInfo;
import com.allenex.eventicious.ui.registration.base.BaseRegistrationPresenter;
import com.allenex.eventicious.ui.registration.confirmation2.RegConfirmationKey;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.internal.functions.Functions;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

final class ConfirmationInteractorImpl extends BaseRegistrationPresenter
    implements RegConfirmationContract.ConfirmationInteractor {
    private final CountryCode countryCodeModel;
    private final ProfileService registrationApi;
    private final EventContracts.EventController profileStore;
    private final EventContracts.CurrentEventStore profileRegistrar;
    /**
     * Shared with ConfirmationScreen, which parcels its value; null means no type has been chosen
     * yet.
     */
    private final AtomicReference<ProfileComponent.ConfirmationType> confirmationType;
    private final RegConfirmationKey confirmationKey;
    private final AttendeeModel attendeeModel;
    /**
     * Set from the presenter's phone stream, which keeps only digits and plus, and read when the
     * request is built; null until the first SMS-mode input.
     */
    private String phone;
    private String email;

    ConfirmationInteractorImpl(final EventContracts.EventController profileStore,
                               final AuthComponent.RegistrationStore registrationStore,
                               final EventContracts.CurrentEventStore profileRegistrar,
                               final CountryCode countryCodeModel,
                               final ProfileService registrationApi,
                               final Analytics analytics,
                               final RegConfirmationKey confirmationKey,
                               final AtomicReference<ProfileComponent.ConfirmationType> confirmationType,
                               final AttendeeModel attendeeModel) {
        super(profileStore, registrationStore, analytics);
        this.countryCodeModel = countryCodeModel;
        this.confirmationType = confirmationType;
        this.registrationApi = registrationApi;
        this.profileStore = profileStore;
        this.profileRegistrar = profileRegistrar;
        this.confirmationKey = confirmationKey;
        this.attendeeModel = attendeeModel;
    }

    @Override
    public Single<String> observeCountryCode() {
        // Maybe.fromCallable completes empty when getCode returns null, which lets the event-state
        // fallback and then the literal "RU" default take over; a stored non-null code is used as
        // is.
        return Maybe.fromCallable((Callable<String>) countryCodeModel::getCode)
            .switchIfEmpty(profileStore.observeState()
                .to(EventComponents.PrimaryComponentSource.create())
                .map(ProfileHandler::getWelcomeText))
            .toSingle("RU");
    }

    @Override
    public void setConfirmationType(final ProfileComponent.ConfirmationType type) {
        confirmationType.set(type);
    }

    @Override
    public void setPhone(final String phone) {
        this.phone = phone;
    }

    @Override
    public void setEmail(final String email) {
        this.email = email;
    }

    @Override
    public void saveContact(final String contact) {
        attendeeModel.setContact(contact);
    }

    @Override
    public void saveCountryCode(final String code) {
        countryCodeModel.setCode(code);
    }

    @Override
    public Observable<EnumSet<ProfileComponent.ConfirmationType>> observeSupportedTypes() {
        // Re-emits on every event state change, mapping each component list to the confirmation
        // types of its profile component.
        return profileStore.observeState()
            .flatMap(EventContracts.EventState::getComponents)
            .map(ConfirmationInteractorImpl::extractTypes);
    }

    /**
     * Only the first ProfileHandler in the list counts; with none, or an empty list, the result is
     * an empty set, which the presenter turns into a state with no mode.
     */
    private static EnumSet<ProfileComponent.ConfirmationType> extractTypes(final List<BaseComponentHandler> components) {
        for (BaseComponentHandler component : components) {
            if (component instanceof ProfileHandler) {
                return ((ProfileHandler) component).getConfirmationTypes();
            }
        }
        return EnumSet.noneOf(ProfileComponent.ConfirmationType.class);
    }

    @Override
    public Maybe<ProfileComponent.ConfirmationType> observeConfirmationType() {
        return Maybe.fromCallable(confirmationType::get);
    }

    @Override
    public Single<RegistrationInfo> observeRegistration() {
        // If the event store yields nothing, no type is chosen, or the chosen type's field is
        // blank, the zip completes empty and flatMapSingle turns that into a
        // NoSuchElementException error. The presenter shows that as the generic API error.
        // Example: type EMAIL with email "" is filtered out here, so no request is sent.
        return Maybe.zip(profileStore.observe(),
            observeConfirmationType().filter(this::isFieldFilled), Pair::new)
            .map(this::buildRegistrationRequest)
            .flatMapSingle(this::submitRegistration);
    }

    /**
     * Types other than SMS and EMAIL count as not filled, so this stream never passes them to the
     * request builder.
     */
    private boolean isFieldFilled(final ProfileComponent.ConfirmationType type) {
        switch (type) {
            case SMS: return !TextUtils.isEmpty(phone);
            case EMAIL: return !TextUtils.isEmpty(email);
        }
        return false;
    }

    private RegistrationRequest buildRegistrationRequest(final Pair<EventContracts.EventState,
        ProfileComponent.ConfirmationType> pair) {
        // Exactly one of phone and email is set on the request; storeContactType later uses
        // whichever is non-null to pick the contact type.
        final long eventId = pair.first.getId();
        final ProfileComponent.ConfirmationType type = pair.second;
        // The blank checks repeat the isFieldFilled filter so the builder keeps its own
        // precondition; a throw here reaches the subscriber as an error.
        switch (type) {
            case SMS:
                if (TextUtils.isEmpty(phone)) {
                    throw new IllegalStateException("Phone cannot be empty");
                }
                return new RegistrationRequest(
                    eventId, confirmationKey.getCode(), confirmationKey.getValue(),
                    phone, null, attendeeModel.getProfile());
            case EMAIL:
                if (TextUtils.isEmpty(email)) {
                    throw new IllegalStateException("Email cannot be empty");
                }
                return new RegistrationRequest(
                    eventId, confirmationKey.getCode(), confirmationKey.getValue(),
                    null, email, attendeeModel.getProfile());
            default:
                throw new IllegalStateException("Unsupported confirmation type " + type);
        }
    }

    private SingleSource<RegistrationInfo> submitRegistration(final RegistrationRequest request) {
        // Both side effects run in this order after a successful response and before mapping, so
        // the token and contact type are stored before the presenter sees the result; a failed
        // call skips all three steps.
        return registrationApi.register(request)
            .doOnSuccess(response -> storeContactType(request, response))
            .doOnSuccess(response -> saveProfile(request, response))
            .map(response -> toRegistrationInfo(request, response));
    }

    /**
     * Flags are OR-ed into the existing value, so they accumulate: flags 1 after a phone
     * registration become 3 after a later e-mail one.
     */
    private void storeContactType(final RegistrationRequest request, final RegistrationResponse response) {
        attendeeModel.setToken(response.getToken());
        // contact flags: bit 1 is phone, bit 2 is e-mail
        if (request.getPhone() != null) {
            attendeeModel.setContactType(AttendeeModel.ContactType.PHONE);
            attendeeModel.setContactFlags(attendeeModel.getContactFlags() | 1);
        } else if (request.getEmail() != null) {
            attendeeModel.setContactType(AttendeeModel.ContactType.EMAIL);
            attendeeModel.setContactFlags(attendeeModel.getContactFlags() | 2);
        }
    }

    private void saveProfile(final RegistrationRequest request, final RegistrationResponse response) {
        // Subscribed separately with empty handlers, so its completion and any error are dropped
        // and never affect the registration result.
        profileRegistrar.setCurrentEvent(request.getEventId()).subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    private static RegistrationInfo toRegistrationInfo(final RegistrationRequest request, final RegistrationResponse response) {
        return new RegistrationInfo(request, response);
    }
}
