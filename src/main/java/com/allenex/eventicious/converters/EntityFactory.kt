/*
 * Builds small database entities from plain values: a content version for an event and locale, a
 * pairing of content locale with app locale, and a content locale for an id.
 */
package com.allenex.eventicious.converters

import com.allenex.eventicious.db.entities.ContentLocale
import com.allenex.eventicious.db.entities.ContentLocaleEntity
import com.allenex.eventicious.db.entities.ContentVersion
import com.allenex.eventicious.db.entities.ContentVersionEntity
import com.allenex.eventicious.db.entities.LocalePair
import com.allenex.eventicious.db.entities.LocalePairEntity
import java.util.Date

fun createVersion(id: Long, locale: String, version: Date): ContentVersion = ContentVersionEntity().apply {
    setEventId(id)
    setLocale(locale)
    setVersion(version)
    // The same Date is stored as both version and date.
    setDate(version)
}

fun createLocalePair(id: Long, contentLocale: String, appLocale: String): LocalePair = LocalePairEntity().apply {
    setId(id)
    setContentLocale(contentLocale)
    setAppLocale(appLocale)
}

fun createContentLocale(id: Long, contentLocale: String): ContentLocale = ContentLocaleEntity().apply {
    setId(id)
    setContentLocale(contentLocale)
}
