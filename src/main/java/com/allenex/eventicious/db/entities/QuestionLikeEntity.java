package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

import java.util.Date;

/**
 * A stored like of a question, made on this device or downloaded. ID is the local row id; a like
 * withdrawn on this device stays as DELETED until the sync has removed it on the server.
 */
@Entity(name = "AnswerEntity")
@Table(name = "QuestionLike")
public interface QuestionLikeEntity extends Answer {
    @Key
    @Generated
    @Override
    long getId();

    @Override
    Long getRemoteId();

    String getKey();

    long getEventId();

    long getSessionId();

    @Override
    Long getQuestionId();

    long getUserId();

    String getDeviceId();

    String getAuthorDeviceId();

    Date getCreatedAt();

    boolean isLiked();

    String getValue();

    String getText();

    String getQuestionText();

    @Override
    String getName();

    @Override
    String getAuthor();

    boolean isDeleted();
}
