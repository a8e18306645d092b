/*
 * Data side of the search screen. It serves the profiles it was built with as list items, asks
 * ProfileService for an attendee's pin status within the current event, and reports two flags
 * taken from the event's profile handler. It also writes the user's choice into the AttendeeModel.
 * That model is passed in by SearchScreen, which takes it from a Flow service, so it is shared
 * rather than owned here. dataSource and getEvent come from BaseRegistrationPresenter.
 */
package com.allenex.eventicious.ui.registration.search;

import com.allenex.eventicious.api.ProfileService;
import com.allenex.eventicious.api.model.user.PinStatus;
import com.allenex.eventicious.api.model.user.ProfileSearchItem;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.ProfileHandler;
import com.allenex.eventicious.ui.registration.AttendeeModel;
import com.allenex.eventicious.ui.registration.base.BaseRegistrationPresenter;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.List;

final class SearchInteractorImpl extends BaseRegistrationPresenter implements SearchScreenContract.SearchInteractor {
    private final ProfileService profileService;
    private final AttendeeModel attendeeModel;
    /**
     * The profiles already found, kept as given; loadItems wraps them on each call and never
     * fetches again.
     */
    private final List<ProfileSearchItem> profiles;

    SearchInteractorImpl(EventContracts.EventController eventController,
                         AuthComponent.RegistrationStore registrationStore,
                         ProfileService profileService,
                         Analytics analytics,
                         AttendeeModel attendeeModel,
                         List<ProfileSearchItem> profiles) {
        super(eventController, registrationStore, analytics);
        this.profileService = profileService;
        this.attendeeModel = attendeeModel;
        this.profiles = profiles;
    }

    @Override
    public Single<List<SearchContract.SearchItemData>> loadItems() {
        // No request is made: the Single emits the stored list at once, mapped so every profile
        // becomes a SearchItemWrapper in the same order.
        return Single.just(profiles).map(SearchInteractorImpl::wrapProfiles);
    }

    @Override
    public Single<PinStatus> requestPin(final String attendeeId) {
        // Takes the id from the current event state first, then asks the server for this
        // attendee's pin status in that event, so the request uses the event shown now.
        return dataSource.observe().map(EventContracts.EventState::getId)
                .flatMapSingle(eventId -> loadPinStatus(attendeeId, eventId));
    }

    private SingleSource loadPinStatus(final String attendeeId, final Long eventId) {
        return profileService.getPinStatus(eventId, attendeeId);
    }

    @Override
    public Single<Boolean> hasUnconfirmedContacts() {
        // Emits true while the profile handler is not closed, and toSingle also supplies true when
        // there is no event to map. The presenter uses the result as the sign-up area's
        // visibility.
        return getEvent().map(SearchInteractorImpl::isNotEditable).toSingle(true);
    }

    private static Boolean isNotEditable(final ProfileHandler profileHandler) {
        return !profileHandler.isClosed();
    }

    @Override
    public Single<Boolean> isRegistrationOpen() {
        // Maps the event state to its primary component, then emits true when that profile handler
        // is not visible, and also true when there is none.
        return dataSource.observeState().to(EventComponents.PrimaryComponentSource.create()).map(SearchInteractorImpl::isNotVisible).toSingle(true);
    }

    private static Boolean isNotVisible(final ProfileHandler profileHandler) {
        return !profileHandler.isProfileVisible();
    }

    @Override
    public void setAttendeeId(final String attendeeId) {
        attendeeModel.setAttendeeId(attendeeId);
    }

    @Override
    public void setContact(final String contact) {
        attendeeModel.setContact(contact);
    }

    @Override
    public void setContactType(final ProfileSearchItem.ContactType type) {
        // A null type is handled like NONE, so the switch never sees null. PHONE and EMAIL map to
        // their own values, while NONE and anything else become ANY.
        ProfileSearchItem.ContactType contactType = type == null ? ProfileSearchItem.ContactType.NONE : type;

        switch (contactType) {
            case PHONE:
                attendeeModel.setContactType(AttendeeModel.ContactType.PHONE);
                break;
            case EMAIL:
                attendeeModel.setContactType(AttendeeModel.ContactType.EMAIL);
                break;
            case NONE:
            default:
                attendeeModel.setContactType(AttendeeModel.ContactType.ANY);
                break;
        }
    }

    @Override
    public void setLoading(final int loadingVisibility) {
        // Bitwise OR keeps bits that are already set: flags 1 combined with 8 gives 9, and passing
        // 8 again leaves 9.
        attendeeModel.setContactFlags(attendeeModel.getContactFlags() | loadingVisibility);
    }

    private static List<SearchContract.SearchItemData> wrapProfiles(final List<ProfileSearchItem> profiles) {
        // Sized to the input so the list does not grow while wrapping.
        final List<SearchContract.SearchItemData> items = new ArrayList<>(profiles.size());

        for (final ProfileSearchItem profile : profiles) {
            items.add(new SearchItemWrapper(profile));
        }

        return items;
    }
}
