package com.allenex.eventicious.db.entities;

import java.util.Date;

/**
 * The names the chat sync and screens read a message's columns by. Kept apart from ChatMessage:
 * an entity interface with default methods is initialised together with its entity class, before
 * that class's $TYPE exists for ChatMessage.TABLE.
 */
public interface ChatMessageBase {
    String getId();

    long getSenderId();

    Date getCreatedAt();

    default String getMessageId() {
        return getId();
    }

    default long getUserId() {
        return getSenderId();
    }

    default long getAuthorId() {
        return getSenderId();
    }

    default Date getTimestamp() {
        return getCreatedAt();
    }

    default Date getDate() {
        return getCreatedAt();
    }
}
