package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

import java.util.Date;

/**
 * The version of an event's downloaded content in one locale (KEY and SOURCE tell which part).
 */
@Entity
@Table(name = "ContentVersion")
public interface ContentVersion {
    io.requery.meta.Type<ContentVersionEntity> TABLE = ContentVersionEntity.$TYPE;

    /**
     * Stands for "nothing downloaded yet".
     */
    ContentVersion EMPTY = new ContentVersionEntity();

    @Key
    @Generated
    long getId();

    long getEventId();

    String getLocale();

    String getKey();

    String getSource();

    Date getVersion();

    Date getDate();
}
