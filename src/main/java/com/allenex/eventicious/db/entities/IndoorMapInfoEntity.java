package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

/**
 * The picture of an indoor map, in one content locale.
 */
@Entity(name = "MutableIndoorMapInfoEntity")
@Table(name = "IndoorMapInfo")
public interface IndoorMapInfoEntity {
    @Key
    long getId();

    @Key
    String getLocale();

    long getEventId();

    String getName();

    int getFloor();

    int getSortOrder();

    String getUrl();

    int getWidth();

    int getHeight();
}
