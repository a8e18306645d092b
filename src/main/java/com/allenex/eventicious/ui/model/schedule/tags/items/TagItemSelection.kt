package com.allenex.eventicious.ui.model.schedule.tags.items

import com.allenex.eventicious.Color
import com.brarotix.adapter.AdapterItem

/**
 * Contains tag item with selection
 */
data class TagItemSelection(
        val eventId: Long,
        val id: Long,
        val name: String,
        val color: Color,
        val isSelected: Boolean) : AdapterItem
