package com.allenex.eventicious.services.chats;

/**
 * What one chat session needs: the server's URL, the event and the attendee who logs in.
 */
interface ChatParams extends Account {
    String getServer();

    long getEventId();

    long getAttendeeId();
}
