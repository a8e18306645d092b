package com.allenex.eventicious.db.entities;

/**
 * What a chat room is known by.
 */
public interface ChatRoomData {
    String getId();
}
