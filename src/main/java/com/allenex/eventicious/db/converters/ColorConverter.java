/*
 * Stores a Color as the text its toString() produces and rebuilds it with parseColor when read, so
 * requery can keep colors in a String column. Null maps to null in both directions.
 */
package com.allenex.eventicious.db.converters;

import com.allenex.eventicious.Color;
import com.allenex.eventicious.ColorKt;

public final class ColorConverter implements io.requery.Converter<Color, String> {

    @Override
    public Class<Color> getMappedType() {
        return Color.class;
    }

    @Override
    public Class<String> getPersistedType() {
        return String.class;
    }

    @Override
    public String convertToPersisted(final Color color) {
        return color == null ? null : color.toString();
    }

    @Override
    public Color convertToMapped(final Class<? extends Color> type, final String color) {
        return color == null ? null : ColorKt.parseColor(color);
    }

    @Override
    public Integer getPersistedSize() {
        // Null sets no column length for the stored text.
        return null;
    }
}
