package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.Color;

import java.util.List;

public interface Advertisement extends Base {

    enum ActionOnTap {
        DO_NOTHING,
        OPEN_URL
    }

    enum BackgroundStyle {
        GRADIENT,
        IMAGE
    }

    boolean isActive();

    String getTitle();

    String getText();

    Color getTextColor();

    Color getBackgroundColor();

    Color getAccentColor();

    String getImageUrl();

    ActionOnTap getActionOnTap();

    BackgroundStyle getBackgroundStyle();

    String getUrl();

    /**
     * Ids come back as Long, while the Location_Advertisement join table keys LocationId as a
     * String.
     */
    List<Long> getLocationIds();
}
