package com.allenex.eventicious.db.entities;

import java.util.Date;

/**
 * A question asked in a session, as the screens show it.
 */
public interface Question2 {
    long getId();

    long getEventId();

    long getSessionId();

    boolean isRead();

    boolean isDeleted();

    boolean isAccepted();

    boolean isSynced();

    boolean isAnonymous();

    String getServerId();

    String getDeviceId();

    Long getAttendeeId();

    String getText();

    Date getTimestamp();
}
