package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.Color;

import java.util.Date;

public interface EventInfo {

    /**
     * EventInfoEnumMigration writes these constants by name(), so a rename changes the stored
     * text.
     */
    enum Theme {
        LIGHT,
        DARK
    }

    enum Visibility {
        PUBLIC,
        HIDDEN
    }

    /**
     * The migration maps every status except IN_PROGRESS to UNAVAILABLE.
     */
    enum RegistrationState {
        UNAVAILABLE,
        IN_PROGRESS
    }

    enum ReadyState {
        NOT_READY,
        READY
    }

    String getId();

    String getName();

    String getDescription();

    String getLocation();

    String getAddress();

    Color getColor();

    Theme getTheme();

    Date getStartDate();

    Date getEndDate();

    String getMenuColor();

    String getWebsite();

    String getEmail();

    String getPhone();

    String getTimeZone();

    String getImageUrl();

    RegistrationState getRegistrationState();

    ReadyState getReadyState();

    Visibility getVisibility();
}
