/*
 * Maps the EventInfo table for requery, keyed by a string id: event text, contact details, dates,
 * time zone, images and a color, plus theme, visibility, registration and readiness states.
 */
package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.Color;
import com.allenex.eventicious.db.converters.ColorConverter;

import io.requery.Convert;
import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

import java.util.Date;

@Entity
@Table(name = "EventInfo")
public interface EventInfo extends EventInfoBase {

    /**
     * Exposes the generated entity type so callers can reach the table description from the
     * interface.
     */
    io.requery.meta.Type<EventInfoEntity> TABLE = EventInfoEntity.$TYPE;

    /**
     * EventInfoEnumMigration writes the names of Theme, RegistrationState and ReadyState constants
     * into rows, so a renamed constant no longer matches rows migrated earlier.
     */
    enum Theme {
        LIGHT,
        DARK
    }

    enum Visibility {
        PUBLIC,
        HIDDEN
    }

    enum RegistrationState {
        UNAVAILABLE,
        IN_PROGRESS
    }

    enum ReadyState {
        NOT_READY,
        READY
    }

    @Key
    String getId();

    String getName();

    String getDescription();

    String getLocation();

    String getAddress();

    @Convert(ColorConverter.class)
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

    /**
     * The text the event search matches: the event's title.
     */
    String getSearchName();

    String getKey();

    String getTitle();

    String getIcon();

    String getBackground();

    String getThumbnail();

    String getPlainTextDescription();

    String getStatus();

    String getRegistrationLink();
}
