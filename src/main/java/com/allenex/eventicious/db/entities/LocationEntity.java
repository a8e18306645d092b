package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

/**
 * A place of the event (hall, room, stand). ID is the row key made by the converters from event,
 * locale and server id; KEY is the content locale the row belongs to.
 */
@Entity(name = "AdvertisementEntity2")
@Table(name = "Location")
public interface LocationEntity {
    @Key
    String getId();

    long getServerId();

    long getEventId();

    String getKey();

    String getAccountId();

    long getAssociationId();

    String getLocationId();

    long getPinId();

    long getMapId();

    String getPinType();

    int getSortOrder();

    String getName();

    String getDescription();

    Double getLatitude();

    Double getLongitude();

    Integer getFloor();

    String getAddress();
}
