package com.allenex.eventicious.ui.model.schedule.items

import com.a.a.a_2

/**
 * isSelected is part of equals, so toggling selection gives an unequal item.
 */
data class LocationItem(
        val serverId: Long,
        val name: String,
        val isSelected: Boolean
) : a_2
