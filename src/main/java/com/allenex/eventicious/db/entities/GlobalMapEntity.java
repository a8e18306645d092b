package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

/**
 * The outdoor map of an event.
 */
@Entity(name = "MutableGlobalMapEntity")
@Table(name = "GlobalMap")
public interface GlobalMapEntity {
    io.requery.meta.Type<MutableGlobalMapEntity> TABLE = MutableGlobalMapEntity.$TYPE;

    @Key
    long getEventId();

    String getImageUrl();

    /**
     * "roadmap" or "satellite"; anything else shows the normal map.
     */
    String getMapType();
}
