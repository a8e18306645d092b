package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

/**
 * For an event (ID), the content locale shown for an app locale.
 */
@Entity
@Table(name = "LocalePair")
public interface LocalePair {
    @Key
    long getId();

    @Key
    String getAppLocale();

    String getContentLocale();
}
