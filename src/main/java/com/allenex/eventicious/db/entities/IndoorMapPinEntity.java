package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

/**
 * A pin on an indoor map, in one content locale.
 */
@Entity(name = "MutableIndoorMapPinEntity")
@Table(name = "IndoorMapPin")
public interface IndoorMapPinEntity {
    @Key
    long getId();

    @Key
    String getLocale();

    long getEventId();

    long getMapId();

    double getX();

    double getY();

    String getTitle();

    String getSubtitle();

    String getDescription();

    String getType();

    String getIconUrl();

    Long getLocationId();
}
