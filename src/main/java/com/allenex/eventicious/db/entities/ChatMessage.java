package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

import java.util.Date;

/**
 * A message of a chat room. SENDER_ID is the attendee who wrote it, -1 for system messages.
 */
@Entity(name = "SpeakerTables")
@Table(name = "ChatMessage")
public interface ChatMessage {
    io.requery.meta.Type<SpeakerTables> TABLE = SpeakerTables.$TYPE;

    enum MessageType {
        UNSPECIFIED,
        WELCOME,
        USER_JOINED,
        USER_LEFT,
        USER_ADDED,
        USER_REMOVED,
        ROOM_NAME_CHANGED,
        MESSAGE_REMOVED
    }

    /**
     * PENDING: written on this device and not yet confirmed by the chat server.
     */
    enum Status {
        SYNCED,
        PENDING,
        ERROR
    }

    @Key
    String getId();

    String getRoomId();

    long getSenderId();

    String getText();

    MessageType getType();

    Status getStatus();

    Date getCreatedAt();

    Date getUpdatedAt();
}
