package com.allenex.eventicious.db.entities;

/**
 * A like of a question as the question screens and the likes sync read it: by the profile that
 * gave it (REMOTE_ID, null when given without a profile) or else by the device (NAME).
 */
public interface Answer {
    long getId();

    Long getRemoteId();

    Long getQuestionId();

    String getName();

    String getAuthor();
}
