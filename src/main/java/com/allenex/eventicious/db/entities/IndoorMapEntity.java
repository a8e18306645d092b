/*
 * Requery entity generated as EventRecord; id and locale together form the key, so one map id
 * holds one row per content locale.
 */
package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

/**
 * An indoor map in one content locale.
 */
@Entity(name = "EventRecord")
@Table(name = "IndoorMap")
public interface IndoorMapEntity extends IndoorMap2 {
    io.requery.meta.Type<EventRecord> TABLE = EventRecord.$TYPE;

    @Key
    @Override
    long getId();

    @Key
    String getLocale();

    long getEventId();

    @Override
    long getInfoId();

    @Override
    String getName();

    String getImageUrl();
}
