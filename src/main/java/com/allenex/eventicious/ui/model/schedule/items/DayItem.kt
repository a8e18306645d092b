package com.allenex.eventicious.ui.model.schedule.items

import com.a.a.a_2
import java.util.Date

/**
 * isSelected is part of equals, so toggling selection gives an unequal item.
 */
data class DayItem(
        val day: Date,
        val isSelected: Boolean,
        val isShort: Boolean,
        val shouldUseMonthFormat: Boolean
) : a_2
