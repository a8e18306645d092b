package com.allenex.eventicious.db.entities;

import java.util.Date;
import java.util.List;

/**
 * An item of an event's schedule (a session or an advertisement): what the schedule lists group
 * by day and location and sort by.
 */
public interface Entity {
    /**
     * The row key made by the converters from event, locale and server id.
     */
    String getKey();

    String getTitle();

    Date getStartDate();

    Date getEndDate();

    List<LocationEntity> getLocations();
}
