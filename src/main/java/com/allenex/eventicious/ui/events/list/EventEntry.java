/*
 * Immutable holder pairing an event record with an int position, both fixed at construction.
 */
package com.allenex.eventicious.ui.events.list;

import com.allenex.eventicious.db.entities.EventInfo;

final class EventEntry {

    final EventInfo event;
    final int position;

    EventEntry(EventInfo event, int position) {
        this.event = event;
        this.position = position;
    }
}
