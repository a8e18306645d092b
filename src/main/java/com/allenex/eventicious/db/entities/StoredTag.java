package com.allenex.eventicious.db.entities;

/**
 * A schedule tag as the converters hand it on.
 */
public interface StoredTag {
    long getId();
}
