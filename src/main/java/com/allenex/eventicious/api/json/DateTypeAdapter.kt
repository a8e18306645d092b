/*
 * Gson adapter that reads ISO 8601 strings as dates, treating values without a zone as UTC and
 * cutting fractions to milliseconds, and writes dates in GMT with milliseconds.
 */
package com.allenex.eventicious.api.json

import com.google.gson.JsonSyntaxException
import com.google.gson.TypeAdapter
import com.google.gson.internal.bind.util.ISO8601Utils
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.text.ParseException
import java.text.ParsePosition
import java.util.Date
import java.util.TimeZone

class DateTypeAdapter : TypeAdapter<Date>() {
    companion object {}

    override fun read(reader: JsonReader): Date? {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            return null
        }

        var date = reader.nextString()

        // A value with no trailing Z or numeric offset gets a Z appended, so it is parsed as UTC.
        if (!date.endsWith("Z") && date.substringAfter('T', "").none { it == '+' || it == '-' }) {
            date += "Z"
        }

        // Cut longer fractional seconds down to milliseconds
        val matcher = fractionPattern.matcher(date)
        // For example, .1234567 becomes .123, while exactly three digits stay as they are, since
        // the match length includes the dot.
        if (matcher.find()) {
            val fraction = matcher.group(0)

            if (fraction.length > 3) {
                val trimmedFraction = fraction.substring(0, 4)
                date = date.replace(fraction, trimmedFraction)
            }
        }

        try {
            return ISO8601Utils.parse(date, ParsePosition(0))
        } catch (e: ParseException) {
            // The message holds the adjusted string, so it shows any appended Z and any trimmed
            // fraction.
            throw JsonSyntaxException(date, e)
        }
    }

    @Throws(IOException::class)
    override fun write(out: JsonWriter, date: Date?) {
        if (date == null) {
            out.nullValue()
        } else {
            // Milliseconds and the GMT zone are always written, so read parses the output back
            // unchanged.
            out.value(ISO8601Utils.format(date, true, TimeZone.getTimeZone("GMT")))
        }
    }
}
