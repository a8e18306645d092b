package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

/**
 * An answer to a question. KEY is the server's id once uploaded; VALUE the link the answer was
 * given for.
 */
@Entity
@Table(name = "Answer")
public interface Answer {
    @Key
    @Generated
    long getLocalId();

    long getId();

    String getKey();

    long getEventId();

    long getSessionId();

    long getQuestionId();

    String getValue();

    String getText();

    String getQuestionText();

    String getName();

    String getAuthor();

    Long getRemoteId();

    boolean isDeleted();
}
