package com.allenex.eventicious.services.chats;

/**
 * The chat user a sync works for: the attendee id the server knows the user by.
 */
interface Account {
    long getUserId();
}
