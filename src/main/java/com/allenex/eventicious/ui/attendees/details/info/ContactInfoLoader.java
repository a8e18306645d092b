package com.allenex.eventicious.ui.attendees.details.info;

import com.allenex.eventicious.App;
import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.db.entities.SessionSpeaker;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.event.TagFilter;
import com.allenex.eventicious.services.favorites.FavoritesComponent;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.attendees.details.ContactKey;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.SingleSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ContactInfoLoader implements ContactInfoContract.ContactDataSource {

    private final long attendeeId;
    private final long eventId;
    private final String contactKey;
    private final ContactKey.Source source;
    private final EventDao.AttendeeDao attendeeStore;
    private final EventDao.TrackDao sessionStore;
    private final EventDao.NotificationDao chatStore;
    private final EventDao.SessionDao eventStore;
    private final FavoritesComponent.FavoritesRemoteSource favoritesStore;
    private final Analytics notesService;

    private Attendee currentAttendee;

    ContactInfoLoader(final App.AppComponent appComponent, final long attendeeId, final long eventId,
            final String contactKey, final ContactKey.Source source) {
        this.attendeeStore = appComponent.getDatabase().getAttendeeDao();
        this.sessionStore = appComponent.getDatabase().getTrackDao();
        this.chatStore = appComponent.getDatabase().getNotificationDao();
        this.eventStore = appComponent.getDatabase().getSessionDao();
        this.favoritesStore = appComponent.getFavorites()
                .getRemoteSource();
        this.notesService = appComponent.getAnalytics();
        this.attendeeId = attendeeId;
        this.eventId = eventId;
        this.contactKey = contactKey;
        this.source = source;
    }

    @Override
    public Observable<ContactInfo> loadInfo() {
        return sessionStore.countTracks(eventId)
                .switchMap(this::loadAttendee);
    }

    private ObservableSource loadAttendee(final Integer sessionCount) {
        return attendeeStore.findAttendeeInEvent(eventId, attendeeId)
                .switchMap(attendee -> loadSessions(sessionCount, attendee));
    }

    private ObservableSource loadSessions(final Integer sessionCount, final Attendee attendee) {
        return Observable.just(attendee.getSessionSpeakers())
                .map(ContactInfoLoader::extractAttendeeIds)
                .compose(TagFilter.forSessions(eventId, chatStore))
                .map(CollectionEqualityKt::castList)
                .flatMapSingle(eventStore::watchSessionsByRatings)
                .doOnNext(ContactInfoLoader::sortSessions)
                .switchMapSingle(sessions -> combineInfo(attendee, sessionCount, sessions));
    }

    private SingleSource combineInfo(final Attendee attendee, final Integer sessionCount,
            final List<Session> sessions) {
        return attendeeStore.verifyAttendee(attendee, contactKey)
                .map(isFavorite -> buildInfo(attendee, sessions, sessionCount, isFavorite));
    }

    private ContactInfo buildInfo(final Attendee attendee, final List<Session> sessions,
            final Integer sessionCount, final Boolean isFavorite) {
        final ContactInfo info = toInfo(attendee, sessions, sessionCount, isFavorite);
        currentAttendee = attendee;
        return info;
    }

    @Override
    public void saveNote(final String note) {
        notesService.trackEvent(note);
    }

    private static ContactInfo toInfo(final Attendee attendee, final List<Session> sessions,
            final int sessionCount, final boolean isFavorite) {
        final ContactInfo info = new ContactInfo();
        info.setName(AttendeeNames.fullName(attendee));
        info.setCompany(attendee.getCompany());
        info.setBio(attendee.getDescription());
        info.setEmail(attendee.getEmail());
        info.setRole(attendee.getRole() != null ? attendee.getRole().name() : null);
        info.setSkills(attendee.getSkills());
        info.setCity(attendee.getCity());
        info.setLinkedin(attendee.getLinkedinAccount());
        info.setFacebook(attendee.getFacebookAccount());
        info.setTwitter(attendee.getTwitterAccount());
        info.setInterests(attendee.getInterests());
        info.setPhone(attendee.getPhone());
        info.setSessions(sessions);
        info.setMultipleSessions(sessionCount > 1);
        info.setFavorite(isFavorite);
        info.setVisible(!attendee.isRefused());
        info.setVk(attendee.getVkAccount());
        info.setFirstName(attendee.getFirstName());
        info.setLastName(attendee.getLastName());
        info.setJobTitle(attendee.getTitle());

        return info;
    }

    private static List extractAttendeeIds(final List<SessionSpeaker> speakers) {
        final List<Long> sessionIds = new ArrayList<>(speakers.size());
        for (final SessionSpeaker speaker : speakers) {
            sessionIds.add(speaker.getSession().getId());
        }
        return sessionIds;
    }

    private static void sortSessions(final List sessions) {
        //noinspection unchecked
        Collections.sort(sessions, ContactInfoLoader::compareByStart);
    }

    private static int compareByStart(final Session lhs, final Session rhs) {
        return lhs.getStartDate().compareTo(rhs.getStartDate());
    }
}
