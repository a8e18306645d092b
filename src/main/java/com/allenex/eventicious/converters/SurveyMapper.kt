/*
 * Converts an API Survey into a SurveyEntry that holds one SurveyEntity and one SurveyLinkEntity
 * per session id, or returns null when the survey has no event id or no id.
 */
@file:JvmName("SurveyMapper")

package com.allenex.eventicious.converters

import com.allenex.eventicious.api.model.Survey
import com.allenex.eventicious.db.entities.SurveyLinkEntity
import com.allenex.eventicious.db.entities.Survey.Status
import com.allenex.eventicious.db.entities.SurveyEntity

fun Survey.toSurveyBundle(): SurveyEntry? {
    val eventId = this.eventId ?: return null
    val id = this.id ?: return null
    val surveyEntity = SurveyEntity().apply {
        this.id = id
        this.eventId = eventId
        title = this@toSurveyBundle.title
        description = this@toSurveyBundle.description
        date = this@toSurveyBundle.date

        // Status is matched without regard to case, and any other value, null included, falls back
        // to NOT_STARTED; for example "ended" gives ENDED and "Paused" gives NOT_STARTED.
        val statusClear = this@toSurveyBundle.status
        status = when {
            "Started".equals(statusClear, true) -> Status.STARTED
            "Ended".equals(statusClear, true) -> Status.ENDED
            else -> Status.NOT_STARTED
        }
    }
    val connections = sessionIds.mapNotNull { sid ->
        SurveyLinkEntity().apply {
            surveyId = this@toSurveyBundle.id ?: return@mapNotNull null
            sessionId = sid.toLong()
        }
    }

    return SurveyEntry(surveyEntity, connections)
}
