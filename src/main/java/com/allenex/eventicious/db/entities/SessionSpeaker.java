package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.ManyToOne;

/**
 * A speaker of a session, in the order the schedule lists them.
 */
@Entity
public interface SessionSpeaker {
    @Key
    @Generated
    long getId();

    @ManyToOne
    Session getSession();

    @ManyToOne
    Attendee getAttendee();

    int getPosition();
}
