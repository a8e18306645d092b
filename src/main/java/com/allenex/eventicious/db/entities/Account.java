package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

/**
 * The content locale in force for an event (ID is the event's id): sessions, locations and
 * attendees are read in this language.
 */
@Entity(name = "ContentLocaleEntity")
@Table(name = "ContentLocale")
public interface Account extends ContentLocale {
    io.requery.meta.Type<ContentLocaleEntity> TABLE = ContentLocaleEntity.$TYPE;

    @Key
    long getId();

    String getContentLocale();
}
