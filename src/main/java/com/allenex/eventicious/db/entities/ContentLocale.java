package com.allenex.eventicious.db.entities;

/**
 * The content locale chosen for an event.
 */
public interface ContentLocale {
}
