/*
 * Splits events into current ones and those that ended more than a day before construction, and
 * puts current events first. Current events sort by start time and then end time, while past ones
 * sort with the latest end first. Events with no end time count as current. headers maps the index
 * range of the past block in orderedItems to its section title.
 */
package com.allenex.eventicious.ui.model.events

import java.util.concurrent.TimeUnit

class EventListBuilder(
        items: List<EventItem>,
        titleId: Int) {

    val orderedItems: List<EventItem>
    val headers: Map<IntRange, EventSection>

    init {
        val currentTimeMillis = System.currentTimeMillis()
        // Events that ended more than a day ago are moved to the past section
        val eventPair = items.partition { item ->
            val endTime = item.endTime
            endTime != null && currentTimeMillis - endTime.time > oneDayMillis
        }.let {
            it.first.sortedWith(EndTimeDescendingComparator()) to
                    it.second.sortedWith(compareBy(EventItem::startTime, EventItem::endTime))
        }

        val (pastEvents, actualEvents) = eventPair
        orderedItems = actualEvents + pastEvents
        headers = if (pastEvents.isNotEmpty())
            // With 3 current and 2 past events, the range is 3..4.
            mapOf((actualEvents.size..actualEvents.size + pastEvents.size - 1) to EventSection(title = titleId))
        else
            mapOf()
    }

    private class EndTimeDescendingComparator : Comparator<EventItem> {
        override fun compare(o1: EventItem, o2: EventItem) = compareValues(o2.endTime, o1.endTime)

    }

    companion object {
        private val oneDayMillis = TimeUnit.DAYS.toMillis(1)
    }
}
