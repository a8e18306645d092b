/*
 * Fetches meetings lazily: Single.fromCallable builds an authenticated GET only on subscription
 * and parses the "meetings" array of the JSON reply.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.user.Meeting
import com.allenex.eventicious.network.Request
import com.allenex.eventicious.utils.uri.QueryBuilder
import io.reactivex.Single

class MeetingApiImpl(private val api: ApiClient2) : MeetingService {

    override fun loadMeetings(since: Long): Single<List<Meeting>> {
        return Single.fromCallable {
            val request = Request()
            request.method = Request.Method.GET
            // The since value becomes a further path segment after meetings/old, not a query
            // parameter.
            request.path = QueryBuilder()
                    .scheme(api.settings.scheme)
                    .host(api.settings.baseHost)
                    .path("api/mobile/networking/meetings/old")
                    .path(since.toString())
                    .toString()

            // A reply without a "meetings" array fails the Single instead of yielding an empty
            // list.
            api.addAuthHeaders(request).asJsonObject["meetings"].asJsonArray.parseList(Meeting::class)
        }
    }
}
