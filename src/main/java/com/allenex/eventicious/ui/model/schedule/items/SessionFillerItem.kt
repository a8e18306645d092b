/*
 * Session row with the same fields as SessionEventItem, kept as a separate class so type checks
 * and data-class equality tell the two apart.
 */
package com.allenex.eventicious.ui.model.schedule.items

import com.allenex.eventicious.db.entities.Session
import java.util.Date

data class SessionFillerItem(
        override val title: String,
        override val startDate: Date?,
        override val endDate: Date?,
        val isFavorite: Boolean,
        override val eventId: Long,
        override val serverId: Long,
        override val style: Session.Style,
        val icon: String?
) : SessionItem
