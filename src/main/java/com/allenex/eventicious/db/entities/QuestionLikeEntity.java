package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

import java.util.Date;

/**
 * A like of a question, made on this device or downloaded.
 */
@Entity(name = "MutableQuestionLikeEntity")
@Table(name = "QuestionLike")
public interface QuestionLikeEntity {
    @Key
    @Generated
    long getLocalId();

    long getId();

    long getEventId();

    long getSessionId();

    Long getQuestionId();

    long getUserId();

    String getDeviceId();

    String getAuthorDeviceId();

    Date getCreatedAt();

    boolean isLiked();
}
