/*
 * Loads every attendee of an event for one locale that changed after a given time, from an Azure
 * mobile table, in pages. A count query runs first, the count decides how many pages to request,
 * and the pages load one after another and are merged into one list. When since is above zero,
 * deleted rows are included and the Deleted system property is requested, so an incremental load
 * also returns removals.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.api.model.Attendee
import com.microsoft.windowsazure.mobileservices.table.MobileServiceSystemProperty
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.util.Date
import java.util.EnumSet

class AttendeesApi(private val api: AzureTableProvider) : AttendeeService {
    /**
     * Must be positive, since the page count divides by it.
     */
    private val pageSize = api.settings.batchSize

    override fun getAttendees(eventId: Long, locale: String, since: Long): Single<List<Attendee>> {
        return attendeesCount2(eventId, locale, since).flatMap(Function { count: Int ->
            // One page more than the full pages, so the remainder is loaded too
            val loadsCount = if (count > 0) count / pageSize + 1 else 0
            val start = 0

            // With count 250 and pageSize 100 this runs 3 loads at offsets 0, 100 and 200; count
            // 200 also gives 3, the last one empty. concatMapSingle runs them in order, one at a
            // time, and any failed page fails the whole result.
            Observable.range(start, loadsCount)
                .concatMapSingle(Function { s: Int ->
                    val offset = s * pageSize
                    loadAttendees(eventId, locale, since, offset, pageSize)
                })
                .reduce(ArrayList<Attendee>(), BiFunction { accumulator: MutableList<Attendee>, additional: List<Attendee> ->
                    accumulator.addAll(additional)
                    return@BiFunction accumulator
                })
        })
    }

    private fun attendeesTable() = api.getTable(api.settings.attendeeTable, Attendee::class.java)

    private fun attendeesCount2(eventId: Long, locale: String, since: Long): Single<Int> {
        // top(1) fetches at most one row, while includeInlineCount still reports the total of all
        // matching rows.
        return attendeesQuery(attendeesTable(), eventId, locale, since).top(1).includeInlineCount().execute().map { it.totalCount }
    }

    private fun loadAttendees(eventId: Long, locale: String, since: Long, offset: Int, limit: Int): Single<out List<Attendee>> {
        // A new table object per call, so the Deleted property set below applies only to this
        // query.
        val attendeesTable = attendeesTable()

        if (since > 0) {
            attendeesTable.setSystemProperties(EnumSet.of(MobileServiceSystemProperty.Deleted))
        }

        return attendeesQuery(attendeesTable, eventId, locale, since).skip(offset).top(limit).execute()
    }

    private fun attendeesQuery(attendeesTable: MobileServiceTable<Attendee>, eventId: Long, locale: String, since: Long): ExecutableQuery<Attendee> {
        val eventCriteria = attendeesTable.where().field("conferenceId").eq(eventId).and()
        // since 0 becomes Date(0), so any row updated after the epoch matches.
        val sinceCriteria = eventCriteria.field("updatedAt").gt(Date(since)).and()
        val localeCriteria = sinceCriteria.field("locale").eq(locale)

        if (since > 0) {
            localeCriteria.includeDeleted()
        }

        return localeCriteria
    }
}
