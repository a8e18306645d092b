/*
 * Turns the stored session for an event and session id into the info list. Each emitted session is
 * flattened into items, unchanged lists are dropped, and each new list is paired with a diff
 * against the previous one. The first list carries no diff, so the consumer replaces the whole
 * list. Item order is speakers, locations, duration, attachments and description, with spacer
 * items between groups.
 */
package com.allenex.eventicious.ui.session.info;

import com.allenex.eventicious.db.Database;
import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.LocationEntity;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.db.entities.SessionAttachmentBase;
import com.allenex.eventicious.db.entities.SessionSpeaker;
import com.allenex.eventicious.ui.model.schedule.data.LocationMapId;
import com.allenex.eventicious.ui.model.schedule.data.LocationPin;
import com.allenex.eventicious.ui.session.attachments.AttachmentAdapter;
import com.allenex.eventicious.ui.session.attendees.AttendeeAdapter;
import com.allenex.eventicious.ui.session.description.DescriptionAdapter;
import com.allenex.eventicious.ui.session.duration.SessionDurationDelegate;
import com.allenex.eventicious.ui.session.location.LocationAdapter;
import com.brarotix.adapter.diff.Diff;
import com.brarotix.adapter.diff.DiffItemsCallback;
import com.brarotix.adapter.diff.ListUpdate;
import com.brarotix.adapter.offset.OffsetItem;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import ooo.shpyu.R;

class SessionInfoSource implements InfoContract.Source {

    private final long sessionId;
    private final long eventId;
    private final Database.SessionDao sessionDao;

    SessionInfoSource(long sessionId, long eventId, Database.SessionDao sessionDao) {
        this.sessionId = sessionId;
        this.eventId = eventId;
        this.sessionDao = sessionDao;
    }

    @Override
    public Observable<ListUpdate> load() {
        // Example: emissions A, A, B become A with no diff, then B with the diff from A to B.
        // distinctUntilChanged drops the repeated A by list equality. scan passes the first update
        // through untouched, then combines each previous update with the new one.
        return sessionDao.findSession(eventId, sessionId)
            .map(SessionInfoSource::toItems)
            .distinctUntilChanged()
            .map(SessionInfoSource::wrap)
            .scan((attrs, content) -> merge(attrs, content));
    }

    private static List toItems(final Session s) {
        final List items = new ArrayList<>();

        for (final SessionSpeaker sp : s.getSpeakers()) {
            final Attendee a = sp.getAttendee();
            final AttendeeAdapter.AttendeeItem item = new AttendeeAdapter.AttendeeItem(a.getEventId(), a.getId(),
                a.getFirstName(), a.getLastName(), a.getPosition(), a.getCompany(), a.getPhotoUrl(), a.isAuthorized());
            items.add(item);
        }

        if (s.getSpeakers().size() > 0) {
            items.add(new OffsetItem(R.dimen.space_20));
        }

        final List<LocationEntity> surveys = s.getSurveys();
        // The loop index goes into each location item as its position among the locations.
        for (int index = 0; index < surveys.size(); ++index) {
            final LocationEntity e = surveys.get(index);
            // A missing map id gives a null map reference rather than a placeholder.
            final LocationMapId locationId = e.getMapId() != null ? new LocationMapId(e.getMapId()) : null;
            // only pin types 0 and 1 can be shown on the map
            final LocationPin pin = e.getPinId() != null && e.getPinType() != null
                && (e.getPinType() == 0 || e.getPinType() == 1)
                ? new LocationPin(e.getPinId(), e.getPinType()) : null;
            items.add(new LocationAdapter.LocationItem(e.getEventId(), e.getId(), e.getName(), index,
                locationId, pin));
        }

        items.add(new SessionDurationDelegate.DurationItem(s.getStartDate(), s.getEndDate()));
        items.add(new OffsetItem(R.dimen.space_20));

        // Attachment items keep the database id, title, URL and MIME type. A null or empty MIME
        // type later makes the row a link.
        final List<SessionAttachmentBase> attachments = s.getTracks();
        for (final SessionAttachmentBase a : attachments) {
            items.add(new AttachmentAdapter.AttachmentItem(a.getId(), a.getTitle(), a.getUrl(), a.getMimeType()));
        }

        if (!attachments.isEmpty()) {
            items.add(new OffsetItem(R.dimen.space_20));
        }

        items.add(new DescriptionAdapter.DescriptionItem(s.getDescription()));

        return items;
    }

    private static ListUpdate wrap(final List data) {
        return new ListUpdate(data, null);
    }

    private static ListUpdate merge(final ListUpdate attrs, final ListUpdate content) {
        // The diff runs from the previous update's items to the new ones, and only the new items
        // are kept.
        return new ListUpdate(content.items, Diff.calculate(new DiffItemsCallback(attrs.items, content.items), false));
    }
}
