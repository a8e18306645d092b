/*
 * Immutable list item for a location, identified by serverId and selection state.
 */
package com.allenex.eventicious.ui.model.schedule.items

import com.brarotix.adapter.AdapterItem

data class LocationItem(
        val serverId: Long,
        val name: String,
        val isSelected: Boolean
) : AdapterItem
