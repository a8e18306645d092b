package com.allenex.eventicious.services.chats;

import com.allenex.eventicious.db.entities.SpeakerTables;
import com.allenex.eventicious.services.notifications.NotificationChatMessage;

/**
 * The name the push handler converts chat pushes by; the conversion is ChatMappers'.
 */
public final class ChatConverters {
    private ChatConverters() {
    }

    public static SpeakerTables fromNotification(NotificationChatMessage notification) {
        return ChatMappers.fromNotification(notification);
    }
}
