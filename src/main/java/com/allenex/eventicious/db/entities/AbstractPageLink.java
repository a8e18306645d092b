package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;

/**
 * Marks a tag (PAGE_ID) as used in an event's schedule.
 */
@Entity
abstract class AbstractPageLink {
    @Key
    @Generated
    long rowId;

    long eventId;

    long pageId;

    long linkedId;
}
