package com.allenex.eventicious.services.chats;

import garnevan.data.ServerError;

/**
 * The server knows no user to chat with under the requested id.
 */
final class ChatInvalidUserException extends ChatException {

    ChatInvalidUserException(ServerError error) {
        super(error.getMessage());
    }
}
