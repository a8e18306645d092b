package com.allenex.eventicious.db.entities;

/**
 * Something placed on an indoor map.
 */
public interface IndoorPin {
}
