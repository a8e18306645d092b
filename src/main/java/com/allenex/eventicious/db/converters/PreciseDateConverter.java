/*
 * Stores dates as GMT text with millisecond precision and a numeric zone offset, and reads them
 * back. A Date 1.5 s after the epoch is written as 1970-01-01T00:00:01.500+0000 and reads back
 * unchanged.
 */
package com.allenex.eventicious.db.converters;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converter of high precision Date objects for requery (millis are persistent)
 */
public final class PreciseDateConverter implements io.requery.Converter<Date, String> {

    /**
     * One SimpleDateFormat per thread, since that class is not thread-safe.
     */
    private static final ThreadLocal<DateFormat> formatter = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            // The unquoted Z writes and expects an offset such as +0000, so text lacking the
            // milliseconds or the offset fails to parse.
            final SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            return formatter;
        }
    };

    @Override
    public Class<Date> getMappedType() {
        return Date.class;
    }

    @Override
    public Class<String> getPersistedType() {
        return String.class;
    }

    @Override
    public String convertToPersisted(final Date date) {
        return date != null ? formatter.get().format(date) : null;
    }

    @Override
    public Date convertToMapped(final Class<? extends Date> type, final String date) {
        try {
            return date != null ? formatter.get().parse(date) : null;
        } catch (final ParseException error) {
            // Unparsable text is rethrown as an unchecked exception, since convertToMapped
            // declares no checked one.
            throw new UnsupportedOperationException(error);
        }
    }

    @Override
    public Integer getPersistedSize() {
        return null;
    }
}
