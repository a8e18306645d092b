package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

import java.util.Date;

/**
 * A stored like of a question, made on this device or downloaded. ID is the local row id, KEY the
 * server's id once the like is uploaded; a like withdrawn on this device stays as DELETED until
 * the sync has removed it on the server.
 */
@Entity(name = "AnswerEntity")
@Table(name = "QuestionLike")
public interface QuestionLikeEntity extends Answer {
    @Key
    @Generated
    @Override
    long getId();

    String getKey();

    long getEventId();

    long getSessionId();

    @Override
    Long getQuestionId();

    /**
     * The profile that liked, null for a like given without one.
     */
    Long getUserId();

    String getDeviceId();

    /**
     * The device of the question's author.
     */
    String getAuthorDeviceId();

    Date getCreatedAt();

    boolean isLiked();

    String getQuestionText();

    boolean isDeleted();

    @Override
    default Long getRemoteId() {
        return getUserId();
    }

    @Override
    default String getName() {
        return getDeviceId();
    }

    @Override
    default String getAuthor() {
        return getAuthorDeviceId();
    }
}
