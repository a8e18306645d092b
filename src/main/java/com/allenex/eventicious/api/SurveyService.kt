/*
 * Declares loading an event's surveys since a date, which may be null.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.Survey
import io.reactivex.Single
import java.util.Date

interface SurveyService {
	fun getSurveysSince(eventId: Long, since: Date?): Single<List<Survey>>
}
