package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

import java.util.Date;

/**
 * A stored question. SERVER_ID is the server's id of a question that has been uploaded (null
 * before), TIMESTAMP when it was asked or last edited.
 */
@Entity
@Table(name = "Question")
public interface Question extends QuestionBase {
    io.requery.meta.Type<QuestionEntity> TABLE = QuestionEntity.$TYPE;

    @Key
    @Generated
    long getLocalId();

    @Override
    String getServerId();

    @Override
    Date getTimestamp();

    @Override
    long getId();

    @Override
    long getEventId();

    @Override
    long getSessionId();

    @Override
    boolean isRead();

    @Override
    boolean isDeleted();

    @Override
    boolean isAccepted();

    @Override
    boolean isSynced();

    @Override
    boolean isAnonymous();

    @Override
    String getDeviceId();

    @Override
    Long getAttendeeId();

    @Override
    String getText();

    String getAuthorName();

    Date getUpdatedAt();

    int getPosition();

    boolean isEdited();

    boolean isDirty();

    boolean isOwn();

    /**
     * Set to 1 by FlagNonNullMigration on rows whose NON_NULL_COLUMN is set.
     */
    int getFlag();

    String getNonNullColumn();

    /**
     * Set to 0 by ResetTablesBefore14Migration.
     */
    int getResetFlag();
}
