package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

/**
 * For an event (KEY), the content locale (NAME) shown for an app locale (LOCALE).
 */
@Entity
@Table(name = "LocalePair")
public interface LocalePair {
    @Key
    long getKey();

    @Key
    String getLocale();

    String getName();
}
