package com.allenex.eventicious.services.notifications;

import android.content.Context;
import android.os.Parcel;

import java.util.Map;

import ooo.shpyu.R;

/**
 * Builds a notification from the data of a push. The key "type" names the kind:
 * <ul>
 * <li>"chat": a chat message; keys "title", "name", "message", "messageId", "roomId",
 * "createdAt" (epoch milliseconds), "attendeeId" (the sender) and "accept" ("true" for an
 * invitation, whose notification shows the title);</li>
 * <li>"alert": a text; keys "title" and "message";</li>
 * <li>"web": a link; keys "title", "message" and "url".</li>
 * </ul>
 * Every kind may carry "eventId" and "profileId", the event and the profile the push is for.
 */
final class NotificationFactory {

    private NotificationFactory() {
    }

    /**
     * Null for a push of another type.
     */
    static NotificationBase create(Context context, Map<String, String> data) {
        final String type = data.get("type");
        final NotificationTags tags = createTags(data);

        if ("chat".equals(type)) {
            return new NotificationChatMessage(data.get("title"), tags, createChatMessage(data));
        }
        if ("alert".equals(type)) {
            return new NotificationAlert(context.getString(R.string.app_name), data.get("title"),
                    data.get("message"), tags);
        }
        if ("web".equals(type)) {
            return new NotificationWeb(context.getString(R.string.app_name), data.get("title"),
                    data.get("message"), tags, data.get("url"));
        }
        return null;
    }

    /**
     * Tags and chat messages are only built from a Parcel: the values are written in the order
     * their Parcel constructors read them.
     */
    private static NotificationTags createTags(Map<String, String> data) {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeLong(toLong(data.get("eventId")));
            parcel.writeLong(toLong(data.get("profileId")));
            parcel.setDataPosition(0);
            return NotificationTags.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    private static NotificationChatMessage.ChatMessage createChatMessage(Map<String, String> data) {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.writeString(data.get("name"));
            parcel.writeString(data.get("message"));
            parcel.writeString(data.get("messageId"));
            parcel.writeString(data.get("roomId"));
            final long createdAt = toLong(data.get("createdAt"));
            parcel.writeLong(createdAt != 0 ? createdAt : System.currentTimeMillis());
            parcel.writeLong(toLong(data.get("eventId")));
            parcel.writeLong(toLong(data.get("attendeeId")));
            parcel.writeByte((byte) ("true".equals(data.get("accept")) ? 1 : 0));
            parcel.setDataPosition(0);
            return NotificationChatMessage.ChatMessage.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * A missing or malformed number gives 0.
     */
    private static long toLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
