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

    int getVisibility();
}
