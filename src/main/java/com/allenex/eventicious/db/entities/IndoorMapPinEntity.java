package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

/**
 * A pin on an indoor map, in one content locale.
 */
@Entity(name = "MutableIndoorMapPinEntity")
@Table(name = "IndoorMapPin")
public interface IndoorMapPinEntity extends MapPinBase {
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

    @Override
    String getType();

    /**
     * The ARGB colour the pin is painted in.
     */
    int getColor();

    String getIconUrl();

    Long getLocationId();
}
