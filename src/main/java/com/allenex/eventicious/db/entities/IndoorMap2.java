package com.allenex.eventicious.db.entities;

/**
 * An indoor map of the venue as the map screens list it.
 */
public interface IndoorMap2 {
    long getId();

    long getInfoId();

    String getName();
}
