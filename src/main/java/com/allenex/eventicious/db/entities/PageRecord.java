package com.allenex.eventicious.db.entities;

import io.requery.Entity;
import io.requery.Key;
import io.requery.Table;

import com.allenex.eventicious.Color;
import com.allenex.eventicious.db.converters.ColorConverter;

import io.requery.Convert;

/**
 * A schedule tag in one locale. ID is the tag's server id, KEY the row key made by the
 * converters.
 */
@Entity
@Table(name = "Tag")
public interface PageRecord extends StoredTag, Tag2 {
    @Key
    String getKey();

    @Override
    long getId();

    @Override
    long getEventId();

    String getLocale();

    @Override
    int getVisibility();

    @Override
    String getName();

    @Override
    @Convert(ColorConverter.class)
    Color getColor();
}
