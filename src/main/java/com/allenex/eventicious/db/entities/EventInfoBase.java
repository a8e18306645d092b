package com.allenex.eventicious.db.entities;

/**
 * The names the event screens read an event's columns by. Kept apart from EventInfo: an entity
 * interface with default methods is initialised together with its entity class, before that
 * class's $TYPE exists for EventInfo.TABLE.
 */
public interface EventInfoBase {
    String getId();

    String getIcon();

    String getBackground();

    /**
     * The event's code, as the event search names it: its id.
     */
    default String getCode() {
        return getId();
    }

    default String getLogoUrl() {
        return getIcon();
    }

    default String getBackgroundImage() {
        return getBackground();
    }
}
