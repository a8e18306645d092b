/*
 * Converts API sessions into session entities, resolving the speaker and location ids they
 * reference against collections the caller has already built. For report-style sessions it also
 * derives ordered slot rows, one per tag. groupSlotsBySessionId collects those rows across many
 * sessions, keyed by session id. Advanced settings are reduced to an EnumSet of the enabled ones,
 * or null if none are enabled.
 */
@file:JvmName("SessionMapperKt")

package com.allenex.eventicious.converters

import com.allenex.eventicious.api.model.schedule.Session as ApiSession
import com.allenex.eventicious.db.entities.Attendee
import com.allenex.eventicious.db.entities.LocationEntity
import com.allenex.eventicious.db.entities.MutableSessionLocationEntity
import com.allenex.eventicious.db.entities.Session
import com.allenex.eventicious.db.entities.SessionAttachmentEntity
import com.allenex.eventicious.db.entities.SessionEntity
import com.allenex.eventicious.db.entities.SessionLocationEntity
import com.allenex.eventicious.db.entities.SessionSpeakerEntity
import java.util.EnumSet

fun ApiSession.toSessionEntity(
    eventId: Long,
    locale: String,
    speakers: Collection<Attendee>,
    locations: Collection<LocationEntity>
): Session? {
    val id = this.id ?: return null

    val entity = SessionEntity()
    entity.key = createKey(id, eventId, locale)
    entity.id = id
    entity.eventId = eventId
    entity.locale = locale
    entity.title = title
    entity.description = description
    entity.startDate = startDate
    entity.startDateUtc = startDateUtc
    entity.endDate = endDate
    entity.endDateUtc = endDateUtc
    // The API style is an ordinal index. When it is null or out of range, the style falls back to
    // EVENT; for example, style 99 gives getOrNull null, which gives EVENT.
    entity.style = Session.Style.values().let {
        it.getOrNull(style ?: Session.Style.EVENT.ordinal) ?: Session.Style.EVENT
    }
    entity.image = image
    entity.icon = icon
    entity.thumbnail = thumbnail
    entity.advancedSettings = toAdvancedSettings(settings)
    entity.groupIds = groupIds

    // Location ids with no matching entity are dropped silently. Each id scans the whole
    // collection.
    val entityLocations = this.locations.mapNotNull { id ->
        locations.firstOrNull { it.id == id }
    }

    entity.surveys.addAll(entityLocations)

    // position is the index in the API speaker list, not in the resolved list. So if the speaker
    // at index 1 is unknown, the stored positions are 0 and 2.
    val entitySpeakers = this.speakers.mapIndexedNotNull { index, id ->
        val attendee = speakers.firstOrNull { it.id == id } ?: return@mapIndexedNotNull null

        SessionSpeakerEntity().apply {
            this.attendee = attendee
            session = entity
            position = index
        }
    }

    entity.speakers.addAll(entitySpeakers)

    // Every attachment is mapped with no filtering and points back to the owning entity.
    val attachments = this.attachments.map {
        SessionAttachmentEntity().apply {
            title = it.title
            type = it.type
            url = it.url
            session = entity
        }
    }

    entity.tracks.addAll(attachments)

    return entity
}

fun ApiSession.toSessionSlots(): List<SessionLocationEntity>? {
    // Only REPORT-style sessions produce slots. Any other style, or a missing id, returns null,
    // and groupSlotsBySessionId then skips the session through mapNotNull.
    if (style != Session.Style.REPORT.ordinal) {
        return null
    }

    val id = this.id ?: return null
    val tagIds = this.tagIds

    // A session with no tags still gets one slot with tagId -1 at position 0. Tags [7, 9] give the
    // slots (7, 0) and (9, 1).
    return if (tagIds.isEmpty()) {
        listOf(MutableSessionLocationEntity().apply {
            sessionId = id
            tagId = -1
            position = 0
        })
    } else {
        tagIds.mapIndexed { index, tagId ->
            MutableSessionLocationEntity().apply {
                sessionId = id
                this.tagId = tagId
                position = index
            }
        }
    }
}

fun groupSlotsBySessionId(sessions: Collection<ApiSession>): Map<Long, List<SessionLocationEntity>> {
    return sessions.mapNotNull { it.toSessionSlots() }
        .flatten()
        .groupBy { it.sessionId }
}

/**
 * A setting counts only if it is enabled and its name matches an AdvancedSetting ignoring case;
 * unknown names are ignored. An empty result returns null, because EnumSet.copyOf throws on an
 * empty plain collection.
 */
private fun toAdvancedSettings(settings: List<ApiSession.Setting>): EnumSet<Session.AdvancedSetting>? {
    settings.mapNotNull { setting ->
        Session.AdvancedSetting.values().find { setting.name.equals(it.name, true) && setting.isEnabled }
    }.let {
        return if (it.isEmpty()) null else EnumSet.copyOf(it)
    }
}
