/*
 * Fetches surveys for an event as a lazy Single that builds a GET with query parameters and parses
 * the "surveys" array of the authenticated reply. The interface method delegates to an overload
 * that can also filter by session. Optional filters are added only when they carry a value.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.json.formatDate
import com.allenex.eventicious.api.model.Survey
import com.allenex.eventicious.utils.uri.QueryBuilder
import com.allenex.eventicious.network.Request
import io.reactivex.Single
import java.util.Date

class SurveyApiImpl(private val api: ApiClient2) : SurveyService {

    /**
     * Passing -1 as sessionId makes the overload omit the session filter, returning surveys for
     * the whole event.
     */
    override fun getSurveysSince(eventId: Long, since: Date?): Single<List<Survey>> {
        return getSurveysSince(eventId, -1, since)
    }

    fun getSurveysSince(eventId: Long, sessionId: Long, since: Date?): Single<List<Survey>> {
        return Single.fromCallable {
            val request = Request()
            request.method = Request.Method.GET
            request.path = QueryBuilder()
                    .scheme(api.settings.scheme)
                    .host(api.settings.baseHost)
                    .path("api/mobile/surveys")
                    .param("eventId", eventId.toString())
                    .also {
                        // Any negative sessionId is treated as absent, so only values of 0 and up
                        // add the parameter.
                        if (sessionId >= 0) {
                            it.param("sessionId", sessionId.toString())
                        }
                        // A null date or one at epoch 0 adds no since parameter, giving a full
                        // list instead of changes only.
                        if (since != null && since.time != 0L) {
                            it.param("since", since.formatDate(true, false))
                        }
                    }
                    .toString()

            // A reply without a "surveys" array fails the Single instead of giving an empty list.
            api.addAuthHeaders(request).asJsonObject["surveys"].asJsonArray.parseList(Survey::class)
        }
    }
}
