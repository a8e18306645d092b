/*
 * Builds locale-specific StoredTag records for an event from API tags and collects them into a map
 * keyed by id, together with a placeholder entry.
 */
@file:JvmName("TagMapper")

package com.allenex.eventicious.converters

import com.allenex.eventicious.api.model.tags.Tag
import com.allenex.eventicious.db.entities.PageRecordEntity
import com.allenex.eventicious.db.entities.StoredTag
import com.allenex.eventicious.parseColor

fun Tag.toTagEntity(eventId: Long, locale: String): StoredTag? = PageRecordEntity().apply {
    // This return leaves toTagEntity itself, so a tag without an id yields null and toTagEntityMap
    // drops it.
    val id = this@toTagEntity.id ?: return null
    key = createKey(id, eventId, locale)
    this.id = id
    this.eventId = eventId
    this.locale = locale
    visibility = visibilityFlag ?: 0
    name = this@toTagEntity.name
    color = this@toTagEntity.color
}

/**
 * The placeholder is appended last, so associateBy lets it replace any API tag with id -1; for
 * other duplicate ids the later tag wins.
 */
fun toTagEntityMap(
    eventId: Long, locale: String, tags: Collection<Tag>
): Map<Long, StoredTag> = tags.map {
    it.toTagEntity(eventId, locale)
}.filterNotNull().plus(createPlaceholderTag(eventId, locale))
        .associateBy { it.id }

// Transparent tag with id -1 that is always added to the map
private fun createPlaceholderTag(eventId: Long, locale: String) = PageRecordEntity().apply {
    key = createKey(-1L, eventId, locale)
    id = -1L
    this.eventId = eventId
    this.locale = locale
    visibility = -1
    name = ""
    color = parseColor("#00FFFFFF")
}
