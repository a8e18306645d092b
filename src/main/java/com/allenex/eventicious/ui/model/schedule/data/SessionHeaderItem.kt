/*
 * Header data for a session: its event and server ids, title, image string and tag infos.
 */
package com.allenex.eventicious.ui.model.schedule.data

import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemInfo

data class SessionHeaderItem(
        val eventId: Long,
        val serverId: Long,
        val title: String,
        val image: String,
        val tags: List<TagItemInfo>
)
