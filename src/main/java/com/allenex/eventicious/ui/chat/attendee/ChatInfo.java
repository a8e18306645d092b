/*
 * Holds id, eventId and name for the attendee chat header; only id and name have getters, and
 * AttendeeChat passes the event id as id.
 */
package com.allenex.eventicious.ui.chat.attendee;

class ChatInfo {
    private long id;
    private long eventId;
    private String name;

    ChatInfo(final long id, final long eventId, final String name) {
        this.id = id;
        this.eventId = eventId;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
