@file:JvmName("LocationMapper")

package com.allenex.eventicious.ui.model.schedule.mapping

import com.allenex.eventicious.db.entities.LocationEntity
import com.allenex.eventicious.ui.model.schedule.items.LocationItem

/**
 * Selection is not stored on the entity, so the caller decides which location is marked selected.
 */
fun LocationEntity.toLocationItem(isSelected: Boolean): LocationItem {
    return LocationItem(
            serverId = id,
            name = name,
            isSelected = isSelected)
}

/**
 * The name the schedule list uses for the place it makes up itself (the "all locations" entry).
 */
fun fromLocation(location: LocationEntity, isSelected: Boolean): LocationItem {
    return location.toLocationItem(isSelected)
}
