package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

import java.util.Date;

/**
 * A session or attendee marked as favorite on this device. ID is the server's id of the favorite:
 * null until the sync has created it there. A deleted row that has an ID waits for the sync to
 * delete it on the server.
 */
@Entity
@Table(name = "Favorite")
public interface Favorite {
    enum EntityType {
        SESSION,
        ATTENDEE
    }

    @Key
    @Generated
    long getRowId();

    String getId();

    long getEventId();

    String getDeviceId();

    long getEntityId();

    EntityType getEntityType();

    Date getCreated();

    boolean isDeleted();
}
