package com.allenex.eventicious.services.chats;

/**
 * The chat server refused a request.
 */
public class ChatException extends Exception {

    public ChatException(String message) {
        super(message);
    }
}
