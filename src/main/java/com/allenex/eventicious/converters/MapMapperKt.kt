/*
 * Turns API map models into database entities: the global map, its pins, indoor map info, indoor
 * maps with their location links, and indoor pins. Each per-item converter returns null when a
 * required field is missing, and the list helpers drop those results with mapNotNull. Both pin
 * converters take their colour from pinColor. toIndoorMapBundle also emits one link row for each
 * location id of every kept map, and returns both lists together in IndoorMaps.
 */
@file:JvmName("MapMapperKt")

package com.allenex.eventicious.converters

import com.allenex.eventicious.api.model.map.GlobalMap
import com.allenex.eventicious.toColor
import com.allenex.eventicious.api.model.map.GlobalMapPin
import com.allenex.eventicious.api.model.map.IndoorMap
import com.allenex.eventicious.api.model.map.IndoorMapInfo
import com.allenex.eventicious.api.model.map.IndoorMapPin
import com.allenex.eventicious.db.entities.GlobalMapEntity
import com.allenex.eventicious.db.entities.GlobalMapPinEntity
import com.allenex.eventicious.db.entities.IndoorMapEntity
import com.allenex.eventicious.db.entities.IndoorMapInfoEntity
import com.allenex.eventicious.db.entities.IndoorMapLocationEntity
import com.allenex.eventicious.db.entities.IndoorMapPinEntity
import com.allenex.eventicious.db.entities.MutableGlobalMapEntity
import com.allenex.eventicious.db.entities.MutableGlobalMapPinEntity
import com.allenex.eventicious.db.entities.EventRecord
import com.allenex.eventicious.db.entities.MutableIndoorMapInfoEntity
import com.allenex.eventicious.db.entities.MutableIndoorMapPinEntity

fun GlobalMap.toGlobalMapEntity(eventId: Long): GlobalMapEntity {
    val entity = MutableGlobalMapEntity()
    entity.eventId = eventId
    entity.imageUrl = imageUrl
    entity.mapType = mapType
    return entity
}

/**
 * Pins without a colour, or with one that doesn't parse, are painted in this blue.
 */
private val DEFAULT_PIN_COLOR = 0xFF1E88E5.toInt()

/**
 * Falls back to DEFAULT_PIN_COLOR whenever toColor yields null or its value is null.
 */
private fun pinColor(color: String?): Int = color.toColor()?.value ?: DEFAULT_PIN_COLOR

fun GlobalMapPin.toGlobalMapPinEntity(eventId: Long, locale: String): GlobalMapPinEntity? {
    val entity = MutableGlobalMapPinEntity()
    // A missing id, latitude or longitude aborts the conversion and discards the half-filled
    // entity. Title, description, icon, category and type may stay null.
    entity.id = id ?: return null
    entity.eventId = eventId
    entity.locale = locale
    entity.latitude = latitude ?: return null
    entity.longitude = longitude ?: return null
    entity.title = title
    entity.description = description
    entity.iconUrl = iconUrl
    entity.categoryId = categoryId
    entity.type = type
    entity.color = pinColor(color)
    return entity
}

fun toGlobalMapPinEntities(pins: List<GlobalMapPin>, eventId: Long, locale: String): List<GlobalMapPinEntity> {
    return pins.mapNotNull { it.toGlobalMapPinEntity(eventId, locale) }
}

fun IndoorMapInfo.toIndoorMapInfoEntity(eventId: Long, locale: String): IndoorMapInfoEntity? {
    val entity = MutableIndoorMapInfoEntity()
    entity.id = id ?: return null
    entity.eventId = eventId
    entity.locale = locale
    entity.name = name
    // Only the id is required here. A missing floor, sortOrder, width or height becomes 0 instead
    // of dropping the entry.
    entity.floor = floor ?: 0
    entity.sortOrder = sortOrder ?: 0
    entity.url = imageUrl
    entity.width = width ?: 0
    entity.height = height ?: 0
    return entity
}

fun toIndoorMapInfoEntities(eventId: Long, locale: String, mapInfos: List<IndoorMapInfo>): List<IndoorMapInfoEntity> {
    return mapInfos.mapNotNull { it.toIndoorMapInfoEntity(eventId, locale) }
}

fun IndoorMap.toIndoorMapEntity(eventId: Long, locale: String): IndoorMapEntity? {
    val entity = EventRecord()
    entity.id = id ?: return null
    entity.eventId = eventId
    entity.locale = locale
    entity.name = name
    entity.imageUrl = imageUrl
    // A missing infoId is stored as 0 rather than rejecting the map.
    entity.infoId = infoId ?: 0
    return entity
}

fun toIndoorMapBundle(
    eventId: Long,
    locale: String,
    maps: List<IndoorMap>
): IndoorMaps {
    val mapEntities = mutableListOf<IndoorMapEntity>()
    val locationEntities = mutableListOf<IndoorMapLocationEntity>()

    for (map in maps) {
        // A map without an id is skipped together with all its location ids, so every link row
        // refers to a map entity in the same result.
        mapEntities.add(map.toIndoorMapEntity(eventId, locale) ?: continue)

        // Each location id gives one link row, and repeated ids give repeated rows. For example,
        // map 5 with locationIds [3, 8] yields the rows (5, 3) and (5, 8). Link rows carry no
        // locale.
        for (locationId in map.locationIds) {
            val mapId = map.id ?: continue

            val entity = IndoorMapLocationEntity().apply {
                this.eventId = eventId
                this.mapId = mapId
                this.locationId = locationId
            }

            locationEntities.add(entity)
        }
    }

    return IndoorMaps(mapEntities, locationEntities)
}

/**
 * mapId comes from the caller, not from the pin, so every pin in one call is attached to the same
 * map. x and y are required, like latitude and longitude for global pins.
 */
fun IndoorMapPin.toIndoorMapPinEntity(eventId: Long, locale: String, mapId: Long): IndoorMapPinEntity? {
    val entity = MutableIndoorMapPinEntity()
    entity.id = id ?: return null
    entity.eventId = eventId
    entity.locale = locale
    entity.mapId = mapId
    entity.x = x ?: return null
    entity.y = y ?: return null
    entity.title = title
    entity.description = description
    entity.iconUrl = iconUrl
    entity.locationId = locationId
    entity.type = type
    entity.color = pinColor(color)
    return entity
}

fun toIndoorMapPinEntities(eventId: Long, locale: String, mapId: Long, pins: List<IndoorMapPin>): List<IndoorMapPinEntity> {
    return pins.mapNotNull { it.toIndoorMapPinEntity(eventId, locale, mapId) }
}
