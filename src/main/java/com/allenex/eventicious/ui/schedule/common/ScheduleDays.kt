/*
 * Groups schedule entities into days and decides whether a list of days has gaps. groupByDay
 * buckets items by the start of their day, sorts the days and each day's items, moves early items
 * of a following day into the day before it, then drops empty days.
 */
package com.allenex.eventicious.ui.schedule.common

import com.allenex.eventicious.db.entities.Entity
import com.allenex.eventicious.utils.DateUtils2
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.concurrent.TimeUnit

fun groupByDay(scheduleContents: List<Entity>): List<ScheduleDay> {
    val result = ArrayList<ScheduleDay>()

    val container = scheduleContents
    for (item in container) {
        // Items without a startDate are skipped, and each lookup for an existing bucket is a
        // linear search over the days built so far.
        item.startDate?.let { date ->
            val startOfDay = DateUtils2.startOfDay(date)

            result
                .firstOrNull { it.day == startOfDay }
                ?.addItem(item)
                ?: ScheduleDay(startOfDay).apply {
                    addItem(item)
                    result.add(this)
                }
        }
    }

    if (result.size > 1) {
        result.sortBy { it.day }
    }

    sortContents(result)
    moveNearbyItems(result)

    return result
            .filter { it.content.isNotEmpty() }
            .let {
                // When nothing remains, including for empty input, one empty day stamped with the
                // current time is returned, so the result is never empty.
                if (it.isNotEmpty())
                    it
                else
                    listOf(ScheduleDay(Date()))
            }
}

fun hasDayGap(days: List<ScheduleDay>): Boolean {
    // A single day counts as a gap, while an empty list skips the loop and returns false.
    if (days.size == 1) {
        return true
    }

    val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"))

    var previousTime = 0L
    var previousMonth = -1

    for (day in days) {
        calendar.time = day.day

        val currentTime = day.day.time
        val currentMonth = calendar.get(Calendar.MONTH)

        // Only the first day's month is stored, so any later day in another GMT month returns
        // true; for example, Jan 31 followed by Feb 1 returns true, and Jan 1 followed by Jan 4
        // returns true because it is more than two days apart.
        if (previousTime == 0L && previousMonth == -1) {
            previousMonth = currentMonth
        } else if (Math.abs(currentTime - previousTime) > TimeUnit.DAYS.toMillis(2) || currentMonth != previousMonth) {
            return true
        }

        previousTime = currentTime
    }
    return false
}

private fun sortContents(result: ArrayList<ScheduleDay>) {
    result.forEach { day ->
        day.content.sortWith(
                (compareBy<Entity> { it.startDate }
                        .thenBy { it.endDate }
                        .thenBy { it.title }))
    }
}

// Items starting within three hours after the start of a following day are moved to the day before it
private fun moveNearbyItems(result: ArrayList<ScheduleDay>) {
    if (result.size > 1) {
        // All pairs are built before any move and are handled in order, so an item moved from the
        // third day into the second stays there. For example, with days starting Jan 1 00:00 and
        // Jan 2 00:00, an item at 01:30 on Jan 2 starts 1.5 h after its day, which is within 3 h,
        // so it is appended after Jan 1's sorted items.
        result.zipWithNext()
                .filter { it.second.day.time - it.first.day.time <= TimeUnit.DAYS.toMillis(1) }
                .forEach {
                    val firstDay = it.first
                    val secondDay = it.second

                    val nearbyItems = secondDay.content.filter { item ->
                        item.startDate.time - secondDay.day.time <= TimeUnit.HOURS.toMillis(3)
                    }

                    nearbyItems.forEach { entity ->
                        secondDay.content.remove(entity)
                        firstDay.content.add(entity)
                    }
                }
    }
}
