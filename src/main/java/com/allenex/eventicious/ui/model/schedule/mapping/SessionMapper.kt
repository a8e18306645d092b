/*
 * Converts a Session into four view items: a full report item, two compact items that carry the
 * icon, and a header item. The report and header items build their tags by casting each entry of
 * questions to Tag2 and mapping it with toTagItem.
 */
@file:JvmName("SessionMapper")

package com.allenex.eventicious.ui.model.schedule.mapping

import com.allenex.eventicious.db.entities.Session
import com.allenex.eventicious.db.entities.Tag2
import com.allenex.eventicious.ui.model.schedule.data.SessionHeaderItem
import com.allenex.eventicious.ui.model.schedule.items.SessionEventItem
import com.allenex.eventicious.ui.model.schedule.items.SessionFillerItem
import com.allenex.eventicious.ui.model.schedule.items.SessionReportItem
import com.allenex.eventicious.ui.model.schedule.tags.mapping.toTagItem

/**
 * Location names come from the surveys list and speakers from each entry's attendee. A question
 * that is not a Tag2 makes the cast throw ClassCastException. showLocation is passed through
 * unchanged.
 */
fun Session.toSessionItem(showLocation: Boolean): SessionReportItem {
    return SessionReportItem(
            title = title,
            startDate = startDate,
            endDate = endDate,
            isFavorite = isFavorite,
            eventId = eventId,
            serverId = id,
            style = style,
            locations = surveys.map { it.name },
            speakers = speakers.map { it.attendee.toSpeakerItem() },
            tags = questions.map { (it as Tag2).toTagItem() },
            showLocation = showLocation
    )
}

/**
 * Carries the same fields as toSessionDetailItem; only the target class differs.
 */
fun Session.toSessionSummaryItem(): SessionEventItem {
    return SessionEventItem(
            title = title,
            startDate = startDate,
            endDate = endDate,
            isFavorite = isFavorite,
            eventId = eventId,
            serverId = id,
            style = style,
            icon = icon
    )
}

fun Session.toSessionDetailItem(): SessionFillerItem {
    return SessionFillerItem(
            title = title,
            startDate = startDate,
            endDate = endDate,
            isFavorite = isFavorite,
            eventId = eventId,
            serverId = id,
            style = style,
            icon = icon
    )
}

/**
 * A null description becomes an empty image string, so image is never null.
 */
fun Session.toSessionHeaderItem(): SessionHeaderItem {
    return SessionHeaderItem(
            eventId = eventId,
            serverId = id,
            title = title,
            image = description ?: "",
            tags = questions.map { (it as Tag2).toTagItem() }
    )
}
