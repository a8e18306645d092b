/*
 * Holds one chat room as a row of the chat list, built from a ChatRoom entity and a display name.
 * It tells the list differ which rows stand for the same room and which have changed. The room id
 * alone decides identity. All six fields together decide whether a row counts as changed.
 */
package com.allenex.eventicious.ui.chat;

import com.allenex.eventicious.db.entities.ChatRoom;
import com.brarotix.adapter.diff.DiffItem;

import java.util.Date;
import java.util.Objects;

/**
 * One row of the chat list: a direct chat room with an attendee.
 */
final class ChatItem implements DiffItem {
    private final String roomId;
    private final long eventId;
    private final long attendeeId;
    private final String name;
    private final int unreadCount;
    private final Date lastMessageDate;

    /**
     * The name comes from the caller; the room supplies the other five fields.
     */
    ChatItem(final ChatRoom room, final String name) {
        this.roomId = room.getId();
        this.eventId = room.getEventId();
        this.attendeeId = room.getUserId();
        this.name = name;
        this.unreadCount = room.getUnreadCount();
        this.lastMessageDate = room.getLastMessageDate();
    }

    String getRoomId() {
        return roomId;
    }

    long getEventId() {
        return eventId;
    }

    long getAttendeeId() {
        return attendeeId;
    }

    String getName() {
        return name;
    }

    int getUnreadCount() {
        return unreadCount;
    }

    Date getLastMessageDate() {
        return lastMessageDate;
    }

    @Override
    public boolean areItemsSame(final DiffItem item) {
        // Two items are the same row when their room ids match, even if the name or unread count
        // differs. An object of another class never matches.
        return item instanceof ChatItem && Objects.equals(roomId, ((ChatItem) item).roomId);
    }

    @Override
    public boolean areContentsSame(final DiffItem item) {
        // Contents match only when every field is equal, so a new unread count or last message
        // date marks the row changed.
        return equals(item);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final ChatItem that = (ChatItem) o;
        return eventId == that.eventId
                && attendeeId == that.attendeeId
                && unreadCount == that.unreadCount
                && Objects.equals(roomId, that.roomId)
                && Objects.equals(name, that.name)
                && Objects.equals(lastMessageDate, that.lastMessageDate);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal items always get equal hashes.
        return Objects.hash(roomId, eventId, attendeeId, name, unreadCount, lastMessageDate);
    }
}
