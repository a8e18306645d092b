package com.allenex.eventicious.services.notifications;

/**
 * A push topic: the installation gets the pushes sent to the tags it holds.
 */
public final class NotificationTag {

    private final String name;

    private NotificationTag(String name) {
        this.name = name;
    }

    /**
     * The pushes of one event, e.g. "event_42".
     */
    public static NotificationTag forEvent(long eventId) {
        return new NotificationTag("event_" + eventId);
    }

    public String getName() {
        return name;
    }
}
