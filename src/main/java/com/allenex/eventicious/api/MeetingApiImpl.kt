package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.user.Meeting
import com.allenex.eventicious.network.Request
import io.reactivex.Single

internal class MeetingApiImpl(private val api: ApiClient2) : MeetingService {

    override fun loadMeetings(since: Long): Single<List<Meeting>> {
        return Single.fromCallable {
            val request = Request()
            request.method = Request.Method.GET
            // since is sent as its decimal string, like "1500".
            request.path = com.microsoft.windowsazure.mobileservices.b.b_2.c()
                    .a(api.settings.serviceUrl)
                    .b(api.settings.applicationKey)
                    .c("api/mobile/networking/meetings/old")
                    .c(since.toString())
                    .toString()

            // The reply must be a JSON object holding a "meetings" array, else this throws.
            api.addAuthHeaders(request).asJsonObject["meetings"].asJsonArray.parseList(Meeting::class)
        }
    }
}
