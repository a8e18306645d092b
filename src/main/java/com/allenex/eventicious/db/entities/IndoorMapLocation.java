package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

/**
 * A pin shown on an indoor map.
 */
@Entity
@Table(name = "IndoorMapLocation")
public interface IndoorMapLocation extends IndoorPin {
    @Key
    @Generated
    long getRowId();

    long getEventId();

    long getMapId();

    Long getLocationId();
}
