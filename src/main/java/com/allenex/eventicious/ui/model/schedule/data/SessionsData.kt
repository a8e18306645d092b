package com.allenex.eventicious.ui.model.schedule.data

import com.allenex.eventicious.ui.model.schedule.sections.SectionedItems

/**
 * The sessions of one tag or location with their day sections, as the sessions screen shows them.
 */
typealias SessionsData = SectionedItems
