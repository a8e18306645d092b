package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

/**
 * A pin on the outdoor map, in one content locale.
 */
@Entity(name = "MutableGlobalMapPinEntity")
@Table(name = "GlobalMapPin")
public interface GlobalMapPinEntity extends MapPinBase {
    io.requery.meta.Type<MutableGlobalMapPinEntity> TABLE = MutableGlobalMapPinEntity.$TYPE;

    @Key
    long getId();

    @Key
    String getLocale();

    long getEventId();

    double getLatitude();

    double getLongitude();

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

    Long getCategoryId();

    Long getLocationId();
}
