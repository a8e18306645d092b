package com.allenex.eventicious.ui.model.schedule.mapping

import com.allenex.eventicious.db.entities.Session
import com.allenex.eventicious.db.entities.Tag2
import com.allenex.eventicious.ui.model.schedule.data.SessionHeaderItem
import com.allenex.eventicious.ui.model.schedule.items.SessionEventItem
import com.allenex.eventicious.ui.model.schedule.items.SessionFillerItem
import com.allenex.eventicious.ui.model.schedule.items.SessionReportItem
import com.allenex.eventicious.ui.model.schedule.tags.mapping.toTagItem

/**
 * Location names, speakers and tags keep the order of the session's lists; an empty list gives an
 * empty list.
 */
fun Session.toSessionItem(showLocation: Boolean): SessionReportItem {
    return SessionReportItem(
            heading = title,
            timeFrom = startDate,
            timeTo = endDate,
            isPremoderated = isPremoderated,
            eventId = eventId,
            serverId = serverId,
            style = style,
            locationNames = locations.map { it.name },
            speaker = speakers.map { it.speaker.toSpeakerItem() },
            questions = tags.map { (it as Tag2).toTagItem() },
            isLocationVisible = showLocation
    )
}

/**
 * Summary and detail mappers copy the same fields and differ only in the item type built.
 */
fun Session.toSessionSummaryItem(): SessionEventItem {
    return SessionEventItem(
            heading = title,
            timeFrom = startDate,
            timeTo = endDate,
            isPremoderated = isPremoderated,
            eventId = eventId,
            serverId = serverId,
            style = style,
            iconUrl = iconUrl
    )
}

fun Session.toSessionDetailItem(): SessionFillerItem {
    return SessionFillerItem(
            heading = title,
            timeFrom = startDate,
            timeTo = endDate,
            isPremoderated = isPremoderated,
            eventId = eventId,
            serverId = serverId,
            style = style,
            iconUrl = iconUrl
    )
}

/**
 * A null description becomes an empty string, so the header's image is never null; tags must all
 * be Tag2, as above.
 */
fun Session.toSessionHeaderItem(): SessionHeaderItem {
    return SessionHeaderItem(
            eventId = eventId,
            serverId = serverId,
            title = title,
            image = description ?: "",
            tags = tags.map { (it as Tag2).toTagItem() }
    )
}
