package com.allenex.eventicious.db.entities;

/**
 * A reminder of a session, as the session DAO saves it.
 */
public interface Reminder {
}
