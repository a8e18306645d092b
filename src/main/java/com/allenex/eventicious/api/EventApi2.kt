/*
 * Declares event data calls as RxJava Singles, each emitting one value or an error. The content
 * info, event list and search calls take an organization id and a package id. Every call except
 * getContentInfo takes a content path, and only getEvents accepts that path as null.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.event.Event
import com.allenex.eventicious.api.model.event.EventContentInfo
import com.allenex.eventicious.api.model.event.EventSearchItem
import com.allenex.eventicious.api.model.event.EventSettings
import com.allenex.eventicious.api.model.event.EventStrings
import com.allenex.eventicious.api.model.event.EventVersion
import com.allenex.eventicious.api.model.schedule.Schedule
import io.reactivex.Single

interface EventApi2 {

    fun getContentInfo(organizationId: Long, packageId: String): Single<EventContentInfo>

    fun getEventVersion(contentPath: String): Single<EventVersion>

    fun getEvents(organizationId: Long, packageId: String, contentPath: String?): Single<List<Event>>

    fun searchEvents(organizationId: Long, packageId: String, contentPath: String): Single<List<EventSearchItem>>

    fun getEventStrings(contentPath: String): Single<EventStrings>

    fun getEventSettings(contentPath: String): Single<EventSettings>

    fun getSchedule(contentPath: String) : Single<Schedule>

}
