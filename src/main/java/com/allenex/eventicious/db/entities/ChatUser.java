package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

/**
 * A chat user (an attendee) by the id the chat server knows.
 */
@Entity
@Table(name = "ChatUser")
public interface ChatUser {
    io.requery.meta.Type<ChatUserEntity> TABLE = ChatUserEntity.$TYPE;

    @Key
    long getId();

    String getName();
}
