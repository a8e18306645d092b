package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Generated;
import io.requery.Key;
import io.requery.Table;

import java.util.Date;

/**
 * The version of an event's downloaded content in one locale. The loaders look it up by the
 * locale under the names KEY and SOURCE too, and compare its date (the version's date).
 */
@Entity
@Table(name = "ContentVersion")
public interface ContentVersion {
    io.requery.meta.Type<ContentVersionEntity> TABLE = ContentVersionEntity.$TYPE;

    /**
     * Stands for "nothing downloaded yet".
     */
    ContentVersion EMPTY = new ContentVersionEntity();

    io.requery.meta.StringAttribute<ContentVersionEntity, String> KEY = ContentVersionEntity.LOCALE;

    io.requery.meta.StringAttribute<ContentVersionEntity, String> SOURCE = ContentVersionEntity.LOCALE;

    @Key
    @Generated
    long getId();

    long getEventId();

    String getLocale();

    Date getVersion();

    Date getDate();
}
