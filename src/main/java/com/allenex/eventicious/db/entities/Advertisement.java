/*
 * Maps the Advertisement table for requery: banner text and colors, background style, tap action
 * and URL, scheduling dates, priority and timing values, and optional custom content. Rows are
 * keyed by the string from getKey, colors pass through ColorConverter, and lists of location ids
 * pass through LongListConverter.
 */
package com.allenex.eventicious.db.entities;

import com.allenex.eventicious.Color;
import com.allenex.eventicious.db.converters.ColorConverter;
import com.allenex.eventicious.db.converters.LongListConverter;

import io.requery.Convert;
import io.requery.Entity;
import io.requery.JunctionTable;
import io.requery.Key;
import io.requery.ManyToMany;
import io.requery.Table;

import java.util.Date;

import java.util.List;

@Entity
@Table(name = "Advertisement")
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

    @Convert(ColorConverter.class)
    Color getTextColor();

    @Convert(ColorConverter.class)
    Color getBackgroundColor();

    @Convert(ColorConverter.class)
    Color getAccentColor();

    String getImageUrl();

    ActionOnTap getActionOnTap();

    BackgroundStyle getBackgroundStyle();

    String getUrl();

    /**
     * The whole id list is kept in one column through LongListConverter, separate from the
     * many-to-many link to locations below.
     */
    @Convert(LongListConverter.class)
    List<Long> getLocationIds();

    /**
     * The row key made by the converters from event, locale and server id.
     */
    @Key
    String getKey();

    long getId();

    long getEventId();

    String getLocale();

    Date getStartDate();

    Date getEndDate();

    Integer getPriority();

    Integer getShowDuration();

    String getButtonText();

    @Convert(ColorConverter.class)
    Color getButtonColor();

    @Convert(ColorConverter.class)
    Color getGradientStartColor();

    @Convert(ColorConverter.class)
    Color getGradientEndColor();

    String getBackgroundImage();

    Integer getCloseDelay();

    Integer getShowFrequency();

    /**
     * Overrides Base's getSurveys; rows of LocationEntity_AdvertisementEntity, the concrete
     * subclass of the junction type named here, connect each advertisement to its LocationEntity
     * items.
     */
    @Override
    @ManyToMany
    @JunctionTable(type = AbstractLocationEntity_AdvertisementEntity.class)
    List<LocationEntity> getSurveys();

    /**
     * Set for an advertisement that opens its own content (CONTENT) instead of a link.
     */
    boolean isCustomContent();

    String getContent();
}
