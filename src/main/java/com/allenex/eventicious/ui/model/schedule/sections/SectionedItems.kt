/*
 * Splits a list of schedule items into per-day sections, each keyed by the range of list positions
 * it covers. The init block first groups items by the start of their start day. It then builds one
 * SessionsHeader per day and assigns consecutive ranges from 0 in group order.
 */
package com.allenex.eventicious.ui.model.schedule.sections

import com.allenex.eventicious.ui.model.schedule.items.ScheduleItem
import com.allenex.eventicious.utils.DateUtils2
import java.util.Date

class SectionedItems(
        val items: List<ScheduleItem>
) {

    // Item position ranges mapped to the header of the day those items start on
    val sections: Map<IntRange, SessionsHeader>

    init {
        // mutableMapOf keeps insertion order, so days follow the order of their first item, and
        // items with a null startDate are skipped.
        val sectionsMap: Map<Date, List<ScheduleItem>> = mutableMapOf<Date, MutableList<ScheduleItem>>().apply {
            items.forEach { item ->
                val startDate = item.startDate
                if (startDate != null) {
                    DateUtils2.startOfDay(startDate)?.run {
                        getOrPut(this, { ArrayList() }).add(item)
                    }
                }
            }
        }

        sections = if (sectionsMap.isEmpty()) {
            val today = DateUtils2.startOfDay(Date())
            // With no dated items, one empty section for today is created, and its range becomes
            // 0..-1.
            mutableMapOf(today to ArrayList<ScheduleItem>())
        } else {
            sectionsMap
        }.let { map ->
            map.mapValuesTo(mutableMapOf()) { SessionsHeader(it.key) }.let { headers ->
                var startPosition = 0
                headers.mapKeysTo(mutableMapOf()) {
                    // The !! holds because headers has exactly map's keys. For example, two Monday
                    // items followed by one Tuesday item give the ranges 0..1 and 2..2.
                    val itemsPerHeader = map[it.key]!!
                    val key = IntRange(startPosition, startPosition + itemsPerHeader.size - 1)
                    startPosition += itemsPerHeader.size
                    key
                }
            }
        }
    }


}
