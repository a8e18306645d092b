package com.allenex.eventicious.services.chats;

import garnevan.data.ServerError;

/**
 * The server knows no room of the current user under the requested id.
 */
final class ChatInvalidRoomException extends ChatException {

    ChatInvalidRoomException(ServerError error) {
        super(error.getMessage());
    }
}
