/*
 * Supplies the personal info texts from the event state. getProfileDetails looks up the profile
 * for the state's id and yields its display name, while getProfileName yields the attendee info
 * title from the event strings. Both drop repeated values, so the view is updated only on a
 * change.
 */
package com.allenex.eventicious.ui.profile.personalinfo;

import com.allenex.eventicious.api.model.event.EventStrings;
import com.allenex.eventicious.db.EventDao.NotificationDao;
import com.allenex.eventicious.services.event.EventContracts.EventController;
import com.allenex.eventicious.services.event.EventContracts.EventState;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.profile.personalinfo.PersonalInfoContracts.PersonalInfoSource;

import io.reactivex.Observable;

final class PersonalInfoDataSource implements PersonalInfoSource {
    private final int profileId;
    private final EventController profileService;
    private final NotificationDao attendeeStore;

    PersonalInfoDataSource(final int profileId, final EventController profileService, final NotificationDao attendeeStore) {
        this.profileId = profileId;
        this.profileService = profileService;
        this.attendeeStore = attendeeStore;
    }

    @Override
    public Observable<String> getProfileDetails() {
        return profileService.observeState()
                .map(EventState::getId)
                .distinctUntilChanged()
                .switchMap(attendeeStore::findNotification)
                .map(AttendeeNames::getDisplayName)
                .distinctUntilChanged();
    }

    @Override
    public Observable<String> getProfileName() {
        return profileService.observeState()
                .switchMap(EventState::getStrings)
                .map(EventStrings::getAttendeeInfo)
                .map(EventStrings.AttendeeInfo::getTitle)
                .distinctUntilChanged();
    }

    @Override
    public int getProfileId() {
        return profileId;
    }
}
