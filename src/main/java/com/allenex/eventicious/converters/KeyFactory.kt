/*
 * Concatenates event id, locale and id: 7, "en", 42 gives "7en42".
 */
package com.allenex.eventicious.converters

fun createKey(id: Long, eventId: Long, locale: String) = "$eventId$locale$id"
