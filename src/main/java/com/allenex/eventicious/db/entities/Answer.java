package com.allenex.eventicious.db.entities;

/**
 * A like of a question as the question screens and the likes sync read it. REMOTE_ID is the
 * server's id of the like, null until it has been uploaded.
 */
public interface Answer {
    long getId();

    Long getRemoteId();

    Long getQuestionId();

    String getName();

    String getAuthor();
}
