package com.allenex.eventicious.db.entities;

/**
 * What a chat room is known by. The default lives here, not in ChatRoom: an entity interface with
 * default methods is initialised together with its entity class, before that class's $TYPE exists
 * for ChatRoom.TABLE.
 */
public interface ChatRoomData {
    String getId();

    /**
     * The name the chat sync reads the id by.
     */
    default String getRoomId() {
        return getId();
    }
}
