/*
 * Converts Tag2 records into UI tag models: adapter items carrying selection state, or info items
 * whose integer visibility is decoded through TagVisibility.
 */
@file:JvmName("TagMapper")

package com.allenex.eventicious.ui.model.schedule.tags.mapping

import com.allenex.eventicious.Color
import com.allenex.eventicious.db.entities.Tag2
import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemInfo
import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemSelection
import com.allenex.eventicious.ui.model.schedule.tags.items.TagVisibility

fun Tag2.toSelection(isSelected: Boolean) = TagItemSelection(eventId, id, name, color, isSelected)
/**
 * Keeps the record's event and id but overrides its name and color.
 */
fun Tag2.toSelectionNamed(name: String, color: Color, isSelected: Boolean) = TagItemSelection(eventId, id, name, color, isSelected)
fun Tag2.toTagItem() = TagItemInfo(eventId, id, name, color, TagVisibility.fromValue(visibility))
fun List<Tag2>.toTagItems() = map { it.toTagItem() }
