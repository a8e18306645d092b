/*
 * Wraps a lazily run Single that first counts an event's attendees for the given key in the local
 * database, then asks the attendee service for that many attendees and wraps the list in an
 * AttendeesResult. The chain is built once in the constructor, and subscribeActual hands each
 * subscriber to it. After the service call, the remaining steps run on the io scheduler.
 */
package com.allenex.eventicious.services.eventloader;

import com.allenex.eventicious.api.AttendeeService;
import com.allenex.eventicious.api.model.Attendee;
import com.allenex.eventicious.db.EventDao.AttendeeDao;

import java.util.List;
import java.util.Objects;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;

final class AttendeesSource extends ComponentLoader<AttendeesSource.AttendeesResult> {

    private final String key;
    private final long eventId;

    private final Single<AttendeesResult> result;

    private AttendeesSource(AttendeeService attendeeService,
            AttendeeDao attendeeDao, long eventId, String key) {
        this.eventId = eventId;
        this.key = key;

        // The count from countByRole goes straight to the service as its third argument, so the
        // request size follows the local count. An error from the count or the fetch reaches the
        // subscriber unchanged, because nothing in the chain handles errors.
        result = attendeeDao.countByRole(eventId, key)
                .flatMap((io.reactivex.functions.Function<Long, SingleSource<List<Attendee>>>) count ->
                        fetchAttendees(attendeeService, eventId, key, count))
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(AttendeesResult::new);
    }

    private static SingleSource<List<Attendee>> fetchAttendees(AttendeeService attendeeService,
                                    long eventId, String key, Long count) {
        return attendeeService.getAttendees(eventId, key, count);
    }

    @Override
    protected void subscribeActual(SingleObserver<? super AttendeesResult> observer) {
        result.subscribe(observer);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AttendeesSource that = (AttendeesSource) o;
        // True only when eventId and key both match. The services take no part, so sources built
        // for the same event and key are equal and hash alike.
        return !(eventId != that.eventId
                || !Objects.equals(key, that.key));
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, eventId);
    }

    static AttendeesSource create(AttendeeService attendeeService,
            AttendeeDao attendeeDao, long eventId, String key) {
        return new AttendeesSource(attendeeService, attendeeDao, eventId, key);
    }

    static class AttendeesResult implements SourceResult {

        final List<Attendee> attendees;

        AttendeesResult(List<Attendee> attendees) {
            this.attendees = attendees;
        }
    }
}
