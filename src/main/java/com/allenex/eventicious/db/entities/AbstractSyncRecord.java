package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;

import java.util.Date;

/**
 * When an event's content was last refreshed.
 */
@Entity
abstract class AbstractSyncRecord {
    @Key
    long eventId;

    Date timestamp;
}
