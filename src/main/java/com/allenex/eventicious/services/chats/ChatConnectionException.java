package com.allenex.eventicious.services.chats;

/**
 * A chat action needs a started session: the connection is down or not logged in yet.
 */
public final class ChatConnectionException extends Exception {

    public ChatConnectionException(String message) {
        super(message);
    }
}
