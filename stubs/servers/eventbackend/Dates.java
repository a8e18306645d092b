/*
 * Part of the replacement of the event backend (see EventBackend): the ISO-8601 dates it reads
 * and writes, always in UTC.
 */
package eventbackend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class Dates {

    private Dates() {
    }

    /**
     * Reads "2026-09-14T09:30:00", with or without milliseconds (any number of fraction digits)
     * and a trailing Z; a value without a zone counts as UTC. Gives epoch milliseconds.
     */
    static long parse(final String text) {
        String value = text.trim();
        if (value.endsWith("Z")) {
            value = value.substring(0, value.length() - 1);
        }
        String fraction = "000";
        final int dot = value.indexOf('.');
        if (dot >= 0) {
            fraction = (value.substring(dot + 1) + "000").substring(0, 3);
            value = value.substring(0, dot);
        }
        try {
            return format("yyyy-MM-dd'T'HH:mm:ss").parse(value).getTime() + Integer.parseInt(fraction);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + text, e);
        }
    }

    static String format(final long time) {
        return format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date(time));
    }

    private static SimpleDateFormat format(final String pattern) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
