package com.allenex.eventicious.ui.model.schedule.items

import com.allenex.eventicious.db.entities.Session
import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemInfo
import java.util.Date

/**
 * Contains session information for report
 */
data class SessionReportItem(
        override val title: String,
        override val startDate: Date?,
        override val endDate: Date?,
        val isFavorite: Boolean,
        override val eventId: Long,
        override val serverId: Long,
        override val style: Session.Style,
        val locations: List<String>,
        val speakers: List<SpeakerItem>,
        val tags: List<TagItemInfo>,
        val showLocation: Boolean
) : SessionItem
