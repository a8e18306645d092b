package com.allenex.eventicious.services.chats;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The chat session of one attendee in one event. The setting "eventicious.chat.server" replaces
 * the server URL the app names, e.g. "http://localhost:8095" for the local replacement chat
 * server: the system property of that name, else the key "chat.server" of the resource
 * /eventicious.properties. Unset, the URL stays as written.
 */
final class ChatConfig implements ChatParams {
    static final String SETTING = "eventicious.chat.server";

    private final String server;
    private final long eventId;
    private final long attendeeId;

    ChatConfig(String server, long eventId, long attendeeId) {
        final String setting = System.getProperty(SETTING, ResourceSetting.VALUE);
        this.server = setting.isEmpty() ? server : setting;
        this.eventId = eventId;
        this.attendeeId = attendeeId;
    }

    @Override
    public String getServer() {
        return server;
    }

    @Override
    public long getEventId() {
        return eventId;
    }

    @Override
    public long getAttendeeId() {
        return attendeeId;
    }

    @Override
    public long getUserId() {
        return attendeeId;
    }

    private static final class ResourceSetting {
        static final String VALUE = load();

        private static String load() {
            try (InputStream stream = ChatConfig.class.getResourceAsStream("/eventicious.properties")) {
                if (stream == null) {
                    return "";
                }
                final Properties properties = new Properties();
                properties.load(stream);
                return properties.getProperty("chat.server", "");
            } catch (IOException e) {
                return "";
            }
        }
    }
}
