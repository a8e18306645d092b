package com.allenex.eventicious.ui.model.schedule.items

import com.a.a.a_2
import com.brarotix.adapter.f
import java.util.Date

/**
 * All three may be null. A null startDate keeps an item out of day sections.
 */
interface ScheduleItem : a_2, f {
    val startDate: Date?
    val endDate: Date?
    val title: String?
}
