package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.Color;

/**
 * A schedule tag as the screens show it.
 */
public interface Tag2 {
    long getId();

    long getEventId();

    String getName();

    Color getColor();

    /**
     * 1 shown in the schedule, 0 not shown there, -1 never shown (see TagVisibility).
     */
    int getVisibility();
}
