/*
 * Converts objects from the chat client library (rooms, room members, messages) and push
 * notification payloads into the app's database entities, each marked SYNCED. Enum values are
 * translated through three lookup tables filled once when the class loads. Member and sender ids
 * are only turned into longs after a digits-only check, so non-numeric ids are dropped or replaced
 * by -1.
 */
package com.allenex.eventicious.services.chats;

import android.text.TextUtils;

import com.allenex.eventicious.db.entities.ChatMessage;
import com.allenex.eventicious.db.entities.ChatRoom;
import com.allenex.eventicious.db.entities.LocationTables;
import com.allenex.eventicious.db.entities.RatingTables;
import com.allenex.eventicious.db.entities.SpeakerTables;
import com.allenex.eventicious.services.notifications.NotificationChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garnevan.data.Message;
import garnevan.data.Room;
import garnevan.data.RoomMember;

public final class ChatMappers {
    /**
     * Lookups return null for any constant without an entry, and that null is stored in the entity
     * as it is.
     */
    private static final Map<Room.Type, ChatRoom.ChatType> ROOM_TYPES;
    private static final Map<Room.Status, ChatRoom.InvitationStatus> ROOM_STATUSES;
    private static final Map<Message.Type, ChatMessage.MessageType> MESSAGE_TYPES;

    static {
        Map<Room.Type, ChatRoom.ChatType> types = new HashMap<>(Room.Type.values().length);
        types.put(Room.Type.DIRECT, ChatRoom.ChatType.DIRECT);
        types.put(Room.Type.LIVE, ChatRoom.ChatType.LIVE);
        types.put(Room.Type.PRIVATE, ChatRoom.ChatType.PRIVATE);
        types.put(Room.Type.PUBLIC, ChatRoom.ChatType.PUBLIC);
        types.put(Room.Type.UNKNOWN, ChatRoom.ChatType.UNKNOWN);
        // Wrapped unmodifiable so the shared static tables cannot be altered after class
        // initialization.
        ROOM_TYPES = Collections.unmodifiableMap(types);

        Map<Room.Status, ChatRoom.InvitationStatus> statuses = new HashMap<>(Room.Status.values().length);
        statuses.put(Room.Status.ACCEPTED, ChatRoom.InvitationStatus.ACCEPTED);
        statuses.put(Room.Status.WAITING, ChatRoom.InvitationStatus.WAITING);
        statuses.put(Room.Status.PENDING, ChatRoom.InvitationStatus.PENDING);
        statuses.put(Room.Status.BLOCKED, ChatRoom.InvitationStatus.BLOCKED);
        statuses.put(Room.Status.DECLINED, ChatRoom.InvitationStatus.DECLINED);
        ROOM_STATUSES = Collections.unmodifiableMap(statuses);

        Map<Message.Type, ChatMessage.MessageType> messageTypes = new HashMap<>(Message.Type.values().length);
        messageTypes.put(Message.Type.MESSAGE_REMOVED, ChatMessage.MessageType.MESSAGE_REMOVED);
        messageTypes.put(Message.Type.ROOM_NAME_CHANGED, ChatMessage.MessageType.ROOM_NAME_CHANGED);
        messageTypes.put(Message.Type.UNSPECIFIED, ChatMessage.MessageType.UNSPECIFIED);
        messageTypes.put(Message.Type.USER_ADDED, ChatMessage.MessageType.USER_ADDED);
        messageTypes.put(Message.Type.USER_JOINED, ChatMessage.MessageType.USER_JOINED);
        messageTypes.put(Message.Type.USER_LEFT, ChatMessage.MessageType.USER_LEFT);
        messageTypes.put(Message.Type.USER_REMOVED, ChatMessage.MessageType.USER_REMOVED);
        messageTypes.put(Message.Type.WELCOME, ChatMessage.MessageType.WELCOME);
        MESSAGE_TYPES = Collections.unmodifiableMap(messageTypes);
    }

    /**
     * The room's status is fixed to SYNCED here, while type and invitation status come from the
     * lookup tables.
     */
    static RatingTables toRoom(Room room) {
        final RatingTables chatRoom = new RatingTables();
        chatRoom.setId(room.getId());
        chatRoom.setName(room.getName());
        chatRoom.setUnreadCount(room.getUnreadCount());
        chatRoom.setType(ROOM_TYPES.get(room.getType()));
        chatRoom.setLastMessageDate(room.getLastMessageDate());
        chatRoom.setCreatedAt(room.getCreatedAt());
        chatRoom.setStatus(ChatRoom.Status.SYNCED);
        chatRoom.setInvitationStatus(toInvitationStatus(room.getStatus()));
        return chatRoom;
    }

    /**
     * Output may be shorter than input: members with ids "42" and "bot" yield a single location
     * with id 42, in the original order.
     */
    static List<LocationTables> toLocations(List<RoomMember> members) {
        final List<LocationTables> locations = new ArrayList<>(members.size());

        for (RoomMember member : members)
            if (isNumericId(member))
                locations.add(toLocation(member));

        return locations;
    }

    static LocationTables toLocation(RoomMember member) {
        final LocationTables location = new LocationTables();
        // Callers check isNumericId first; a digits-only id beyond the range of a long still makes
        // parseLong throw NumberFormatException.
        location.setId(Long.parseLong(member.getId()));
        location.setName(member.getName());
        return location;
    }

    /**
     * One entity per message in the same order; unlike toLocations, nothing is filtered out.
     */
    static List<SpeakerTables> toMessages(List<Message> messages) {
        final List<SpeakerTables> list = new ArrayList<>(messages.size());

        for (Message message : messages)
            list.add(toMessage(message));

        return list;
    }

    static SpeakerTables toMessage(Message message) {
        final SpeakerTables chatMessage = new SpeakerTables();
        chatMessage.setId(message.getId());
        chatMessage.setType(MESSAGE_TYPES.get(message.getType()));
        chatMessage.setRoomId(message.getRoomId());
        chatMessage.setCreatedAt(message.getCreatedAt());
        chatMessage.setUpdatedAt(message.getUpdatedAt());
        chatMessage.setText(message.getText());
        chatMessage.setStatus(ChatMessage.Status.SYNCED);

        final RoomMember sender = message.getSender();

        // A missing sender, or one whose id has non-digit characters, gets -1 as sender id: sender
        // "admin" becomes -1, sender "17" becomes 17.
        if (sender != null && isNumericId(sender))
            chatMessage.setSenderId(Long.parseLong(sender.getId()));
        else
            chatMessage.setSenderId(-1L);

        return chatMessage;
    }

    /**
     * Lets callers translate a status on its own; returns null for a status with no table entry.
     */
    static ChatRoom.InvitationStatus toInvitationStatus(Room.Status status) {
        return ROOM_STATUSES.get(status);
    }

    /**
     * Built from the notification fields alone: the type is fixed to UNSPECIFIED and the
     * notification date serves as both creation and update time.
     */
    public static SpeakerTables fromNotification(NotificationChatMessage notificationChatMessage) {
        final SpeakerTables message = new SpeakerTables();
        message.setId(notificationChatMessage.getMessageId());
        message.setType(ChatMessage.MessageType.UNSPECIFIED);
        message.setRoomId(notificationChatMessage.getRoomId());
        message.setCreatedAt(notificationChatMessage.getDate());
        message.setUpdatedAt(notificationChatMessage.getDate());
        message.setText(notificationChatMessage.getText());
        message.setSenderId(notificationChatMessage.getSenderId());
        message.setStatus(ChatMessage.Status.SYNCED);
        return message;
    }

    private static boolean isNumericId(RoomMember member) {
        return TextUtils.isDigitsOnly(member.getId());
    }
}
