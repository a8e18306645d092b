package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.db.converters.PreciseDateConverter;

import io.requery.Convert;
import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

import java.util.Date;

/**
 * A message of a chat room. SENDER_ID is the attendee who wrote it, -1 for system messages.
 */
@Entity(name = "SpeakerTables")
@Table(name = "ChatMessage")
public interface ChatMessage extends ChatMessageBase {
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
     * PENDING: written on this device and not yet on the chat server; ERROR: its sending failed.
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

    /**
     * Kept to the millisecond: messages are ordered and their history paged by it.
     */
    @Convert(PreciseDateConverter.class)
    Date getCreatedAt();

    @Convert(PreciseDateConverter.class)
    Date getUpdatedAt();
}
