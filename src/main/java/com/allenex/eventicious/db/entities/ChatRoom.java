package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

import java.util.Date;

/**
 * A chat room of an event as this device knows it. USER_ID is the attendee a direct room is
 * held with.
 */
@Entity(name = "RatingTables")
@Table(name = "ChatRoom")
public interface ChatRoom extends ChatRoomData {
    io.requery.meta.Type<RatingTables> TABLE = RatingTables.$TYPE;

    enum ChatType {
        DIRECT,
        LIVE,
        PRIVATE,
        PUBLIC,
        UNKNOWN
    }

    enum InvitationStatus {
        ACCEPTED,
        WAITING,
        PENDING,
        BLOCKED,
        DECLINED
    }

    /**
     * PENDING: created on this device and not yet known to the chat server.
     */
    enum Status {
        PENDING,
        SYNCED
    }

    @Key
    @Override
    String getId();

    long getEventId();

    long getUserId();

    String getName();

    ChatType getType();

    Status getStatus();

    InvitationStatus getInvitationStatus();

    int getUnreadCount();

    Date getCreatedAt();

    Date getLastMessageDate();

    Date getStartDate();

    Date getEndDate();

    boolean isEnabled();
}
