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

    /**
     * The map pin and the map that show this place; null for a place shown on no map.
     */
    Long getPinId();

    Long getMapId();

    /**
     * Which map the pin is on (0 and 1 are the kinds the map screens show); null without a pin.
     */
    Integer getPinType();

    int getSortOrder();

    String getTitle();

    String getDescription();

    Double getLatitude();

    Double getLongitude();

    Integer getFloor();

    String getAddress();

    /**
     * The place's name as the schedule lists it: its title.
     */
    default String getName() {
        return getTitle();
    }
}
