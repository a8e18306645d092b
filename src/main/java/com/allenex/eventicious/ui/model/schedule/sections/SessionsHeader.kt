/*
 * Day section header whose stable id is the date's epoch milliseconds, read once when the header
 * is constructed.
 */
package com.allenex.eventicious.ui.model.schedule.sections

import com.allenex.eventicious.ui.model.stableid.StableIdProvider
import java.util.Date

data class SessionsHeader(
        val date: Date
) : StableIdProvider {

    private val timestamp = date.time

    override val stableId: Long
        get() = timestamp
}
