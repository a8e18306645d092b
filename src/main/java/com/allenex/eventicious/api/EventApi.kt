/*
 * Issues event-related requests through ApiClient2, each deferred with Single.fromCallable so the
 * blocking call runs on subscription. The multi-event list and search build GET URLs from the
 * configured scheme and host and pick an array out of the JSON body. Content info is looked up by
 * event id. Version, settings, strings and schedule are then read as named JSON files under a
 * content path, through fetchMapped.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.exception.isNotFound
import com.allenex.eventicious.api.model.event.Event
import com.allenex.eventicious.api.model.event.EventContentInfo
import com.allenex.eventicious.api.model.event.EventSearchItem
import com.allenex.eventicious.api.model.event.EventSettings
import com.allenex.eventicious.api.model.event.EventStrings
import com.allenex.eventicious.api.model.event.EventVersion
import com.allenex.eventicious.api.model.schedule.Schedule
import com.allenex.eventicious.network.Request
import com.allenex.eventicious.utils.uri.QueryBuilder
import io.reactivex.Single
import io.reactivex.functions.Function
import java.util.Locale
import java.util.concurrent.Callable

class EventApi(private val api: ApiClient2) : EventApi2 {
    override fun getEvents(groupId: Long, locale: String, image: String?): Single<List<Event>> {
        return Single.fromCallable(Callable {
            val eventsRequest = Request()
            eventsRequest.setMethod(Request.Method.GET)

            val queryBuilder = QueryBuilder()
                .scheme(api.settings.scheme)
                .authority(api.settings.baseHost)
                .path("api/mobile/multievent/v2")
                .appendQueryParameter("locale", locale)
                .appendQueryParameter("multiEventId", groupId.toString())

            // The scale is lowercased with Locale.US, so "HIGH" becomes "high" whatever the device
            // locale is.
            if (image != null) {
                val imageScale = image.toLowerCase(Locale.US)
                queryBuilder.appendQueryParameter("image", imageScale)
            }

            eventsRequest.setUrl(queryBuilder.toString())

            val response = api.sendJsonRequest(eventsRequest)
            val body = response.asJsonObject
            // A body without an "events" array throws here, and the Single delivers that as an
            // error.
            return@Callable body.get("events").asJsonArray.parseList(Event::class)
        })
    }

    override fun searchEvents(groupId: Long, locale: String, query: String): Single<List<EventSearchItem>> {
        return Single.fromCallable(Callable {
            val searchRequest = Request()
            searchRequest.setMethod(Request.Method.GET)

            val queryBuilder = QueryBuilder()
                .scheme(api.settings.scheme)
                .authority(api.settings.baseHost)
                .path("api/mobile/multievent/v2/search")
                .appendQueryParameter("locale", locale)
                .appendQueryParameter("multiEventId", groupId.toString())
                .appendQueryParameter("search", query)

            searchRequest.setUrl(queryBuilder.toString())

            val response = api.sendJsonRequest(searchRequest)
            val json = response.asJsonObject
            return@Callable json.get("results").asJsonArray.parseList(EventSearchItem::class)
        }).onErrorResumeNext(Function { e: Throwable ->
            if (e.isNotFound()) Single.just(emptyList<EventSearchItem>()) else Single.error<List<EventSearchItem>>(e)
        })
    }

    override fun getContentInfo(eventId: Long, locale: String): Single<EventContentInfo> {
        return Single.fromCallable(Callable {
            val eventRequest = Request()
            eventRequest.setMethod(Request.Method.GET)

            // The event id is added as its own path segment after contentUrl, and the configured
            // version goes with the locale in the query.
            val url = QueryBuilder()
                .scheme(api.settings.scheme)
                .authority(api.settings.baseHost)
                .appendPath("api/events/contentUrl")
                .appendPath(eventId.toString())
                .appendQueryParameter("locale", locale)
                .appendQueryParameter("version", api.settings.version)
                .toString()

            eventRequest.setUrl(url)
            return@Callable api.sendForObject(eventRequest, EventContentInfo::class)
        })
    }

    override fun getEventVersion(contentPath: String): Single<EventVersion> {
        // The four content calls differ only in file name and target type, and their Single comes
        // straight from fetchMapped without another fromCallable wrapper.
        return api.fetchMapped(contentPath, "ConferenceInfo.json", EventVersion::class)
    }

    override fun getEventSettings(contentPath: String): Single<EventSettings> {
        return api.fetchMapped(contentPath, "EventSettings.json", EventSettings::class)
    }

    override fun getEventStrings(contentPath: String): Single<EventStrings> {
        return api.fetchMapped(contentPath, "EventStrings.json", EventStrings::class)
    }

    override fun getSchedule(contentPath: String): Single<Schedule> {
        return api.fetchMapped(contentPath, "UpdatedContent.json", Schedule::class)
    }
}
