/*
 * Checks that the adapter reads date strings into Date instants and writes them back. Times
 * without a zone are read as UTC, and only milliseconds are kept. An offset shifts the result to
 * its instant, and JSON null reads as null.
 */
package com.allenex.eventicious.api.json;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import org.junit.Test;

import java.io.StringReader;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DateTypeAdapterTest {

    private final DateTypeAdapter adapter = new DateTypeAdapter();

    @Test
    public void zonelessTimeWithLongFractionReadsAsUtcMillis() throws Exception {
        final Date date = adapter.fromJson("\"2019-05-01T10:00:00.1234567\"");
        // 1556704800000 is 2019-05-01T10:00Z, and the fraction .1234567 keeps its first three
        // digits, so the result is 123 ms later.
        assertEquals(1556704800123L, date.getTime());
        // Writing always gives three fraction digits and a Z suffix.
        assertEquals("\"2019-05-01T10:00:00.123Z\"", adapter.toJson(date));
        assertEquals(date, adapter.fromJson(adapter.toJson(date)));
    }

    @Test
    public void timeWithAnOffsetReadsAsItsInstant() throws Exception {
        // 10:00 at +03:00 is 07:00 UTC: 1556704800000 − 10800000 = 1556694000000.
        assertEquals(1556694000000L, adapter.fromJson("\"2019-05-01T10:00:00+03:00\"").getTime());
    }

    @Test
    public void nullReadsAsNull() throws Exception {
        assertNull(adapter.read(new JsonReader(new StringReader("null"))));
    }

    @Test(expected = JsonSyntaxException.class)
    public void malformedDateIsASyntaxError() throws Exception {
        adapter.fromJson("\"first of May\"");
    }
}
