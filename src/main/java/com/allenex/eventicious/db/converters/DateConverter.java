/*
 * Stores dates as GMT text with whole seconds and reads them back, for requery String columns.
 * Milliseconds are dropped: a Date 1.5 s after the epoch is written as 1970-01-01T00:00:01Z and
 * reads back as 1 s after it.
 */
package com.allenex.eventicious.db.converters;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converter of Date objects for requery
 */
public final class DateConverter implements io.requery.Converter<Date, String> {

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance.
     */
    private static final ThreadLocal<DateFormat> formatter = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return createFormat();
        }

        protected DateFormat createFormat() {
            final SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

            // The trailing Z is quoted literal text, so no offset is written or parsed; fixing the
            // zone to GMT makes writing and reading agree.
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
            // Text in any other layout fails parsing and is rethrown unchecked, since
            // convertToMapped declares no checked exception.
            throw new UnsupportedOperationException(error);
        }
    }

    @Override
    public Integer getPersistedSize() {
        return null;
    }
}
