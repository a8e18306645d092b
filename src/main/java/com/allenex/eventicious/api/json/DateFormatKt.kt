/*
 * ISO 8601 helpers: a fractional-seconds pattern used by DateTypeAdapter, and a formatter that
 * always writes in GMT.
 */
package com.allenex.eventicious.api.json

import com.google.gson.internal.bind.util.ISO8601Utils
import java.io.IOException
import java.util.Date
import java.util.TimeZone
import java.util.regex.Pattern

val fractionPattern :Pattern = Pattern.compile("\\.[0-9]{3,}")

@Throws(IOException::class)
fun Date.formatDate(withMillis: Boolean, withZoneSuffix: Boolean): String {
    val date = ISO8601Utils.format(this, withMillis, TimeZone.getTimeZone("GMT"))
    // Removing Z leaves a zone-less timestamp that still means UTC.
    return if (withZoneSuffix) date else date.replace("Z", "")
}
