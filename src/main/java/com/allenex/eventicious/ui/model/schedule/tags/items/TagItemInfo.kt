package com.allenex.eventicious.ui.model.schedule.tags.items

import com.allenex.eventicious.Color

/**
 * Contains tag item info
 */
data class TagItemInfo(
        val eventId: Long,
        val id: Long,
        val name: String,
        val color: Color,
        val visibility: TagVisibility
)
