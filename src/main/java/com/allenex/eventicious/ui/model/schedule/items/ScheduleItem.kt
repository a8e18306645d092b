/*
 * Base of schedule rows; SectionedItems leaves items with null startDate out of every section.
 */
package com.allenex.eventicious.ui.model.schedule.items

import com.brarotix.adapter.AdapterItem
import java.util.Date

interface ScheduleItem : AdapterItem {
    val startDate: Date?
    val endDate: Date?
    val title: String?
}
