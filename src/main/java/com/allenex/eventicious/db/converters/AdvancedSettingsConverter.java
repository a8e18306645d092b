/*
 * Maps a session's EnumSet of advanced settings to one text column and back for requery. Writing
 * walks the set in EnumSet order, which is the enum's declaration order, so equal sets give equal
 * text. Reading splits on commas and looks each part up with valueOf.
 */
package com.allenex.eventicious.db.converters;

import com.allenex.eventicious.db.entities.Session;

import java.util.EnumSet;

/**
 * Stores a session's advanced settings as their names joined by commas ("RATING,QUESTIONS"); an
 * empty set as "". Null maps to null both ways.
 */
public final class AdvancedSettingsConverter
        implements io.requery.Converter<EnumSet<Session.AdvancedSetting>, String> {

    @SuppressWarnings("unchecked")
    @Override
    public Class<EnumSet<Session.AdvancedSetting>> getMappedType() {
        // EnumSet.class is a raw class literal, so it is cast through Class<?> to reach the
        // generic type requery asks for.
        return (Class<EnumSet<Session.AdvancedSetting>>) (Class<?>) EnumSet.class;
    }

    @Override
    public Class<String> getPersistedType() {
        return String.class;
    }

    @Override
    public String convertToPersisted(final EnumSet<Session.AdvancedSetting> settings) {
        if (settings == null) {
            return null;
        }

        final StringBuilder text = new StringBuilder();
        for (final Session.AdvancedSetting setting : settings) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(setting.name());
        }
        return text.toString();
    }

    @Override
    public EnumSet<Session.AdvancedSetting> convertToMapped(
            final Class<? extends EnumSet<Session.AdvancedSetting>> type, final String text) {
        if (text == null) {
            return null;
        }

        final EnumSet<Session.AdvancedSetting> settings = EnumSet.noneOf(Session.AdvancedSetting.class);
        for (final String name : text.split(",")) {
            // "".split(",") gives one empty part, which is skipped here, so "" reads back as an
            // empty set; an unknown name makes valueOf throw IllegalArgumentException.
            if (!name.isEmpty()) {
                settings.add(Session.AdvancedSetting.valueOf(name));
            }
        }
        return settings;
    }

    @Override
    public Integer getPersistedSize() {
        return null;
    }
}
