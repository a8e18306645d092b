/*
 * Maps a list of Long ids to one text column and back for requery, keeping list order and
 * duplicates. Reading splits on commas and parses each part into a new ArrayList.
 */
package com.allenex.eventicious.db.converters;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a list of ids as their decimal texts joined by commas ("1,5,12"); an empty list as "".
 * Null maps to null both ways.
 */
public final class LongListConverter implements io.requery.Converter<List<Long>, String> {

    @SuppressWarnings("unchecked")
    @Override
    public Class<List<Long>> getMappedType() {
        // List.class is a raw class literal, so it is cast through Class<?> to reach the generic
        // type requery asks for.
        return (Class<List<Long>>) (Class<?>) List.class;
    }

    @Override
    public Class<String> getPersistedType() {
        return String.class;
    }

    @Override
    public String convertToPersisted(final List<Long> ids) {
        if (ids == null) {
            return null;
        }

        final StringBuilder text = new StringBuilder();
        for (final Long id : ids) {
            if (text.length() > 0) {
                text.append(',');
            }
            text.append(id);
        }
        return text.toString();
    }

    @Override
    public List<Long> convertToMapped(final Class<? extends List<Long>> type, final String text) {
        if (text == null) {
            return null;
        }

        final List<Long> ids = new ArrayList<>();
        for (final String part : text.split(",")) {
            // Skipping empty parts makes "" read back as an empty list; a part that is not a
            // decimal long makes parseLong throw NumberFormatException.
            if (!part.isEmpty()) {
                ids.add(Long.parseLong(part));
            }
        }
        return ids;
    }

    @Override
    public Integer getPersistedSize() {
        return null;
    }
}
