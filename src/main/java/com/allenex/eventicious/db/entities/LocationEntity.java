package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

/**
 * A place of the event (hall, room, stand) in one content locale. KEY is the row key made by the
 * converters from event, locale and server id; ID the server's id.
 */
@Entity(name = "AdvertisementEntity2")
@Table(name = "Location")
public interface LocationEntity {
    @Key
    String getKey();

    long getId();

    long getEventId();

    String getLocale();

    long getPinId();

    long getMapId();

    String getPinType();

    int getSortOrder();

    String getTitle();

    String getDescription();

    Double getLatitude();

    Double getLongitude();

    Integer getFloor();

    String getAddress();
}
