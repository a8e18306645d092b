/*
 * Immutable list item for one day, carrying its selection and display flags.
 */
package com.allenex.eventicious.ui.model.schedule.items

import com.brarotix.adapter.AdapterItem
import java.util.Date

data class DayItem(
        val day: Date,
        val isSelected: Boolean,
        val isShort: Boolean,
        @get:JvmName("shouldUseMonthFormat") val shouldUseMonthFormat: Boolean
) : AdapterItem
