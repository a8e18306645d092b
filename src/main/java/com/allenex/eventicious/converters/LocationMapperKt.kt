/*
 * Converts API schedule locations into location entities for one event and locale, dropping any
 * location that has no id. The list helper builds on the single-item converter and indexes the
 * surviving entities by id.
 */
@file:JvmName("LocationMapperKt")

package com.allenex.eventicious.converters

import com.allenex.eventicious.api.model.schedule.Location
import com.allenex.eventicious.db.entities.LocationEntity
import com.allenex.eventicious.db.entities.AdvertisementEntity2

fun Location.toLocationEntity(eventId: Long, locale: String): LocationEntity? {
    val id = this.id ?: return null

    val entity = AdvertisementEntity2()
    // The key combines the location id with eventId and locale, so the same location stored under
    // two locales gets two distinct keys.
    entity.key = createKey(id, eventId, locale)
    entity.id = id
    entity.eventId = eventId
    entity.locale = locale
    entity.title = title
    entity.latitude = latitude
    entity.longitude = longitude
    entity.floor = floor
    entity.address = address
    entity.pinId = pinId
    entity.pinType = pinType
    entity.mapId = mapId
    return entity
}

/**
 * If two locations share an id, associateBy keeps the one that comes later in the list.
 */
fun toLocationEntityMap(eventId: Long, locale: String, locations: List<Location>): Map<Long, LocationEntity> =
        locations.mapNotNull { it.toLocationEntity(eventId, locale) }.associateBy { it.id }
