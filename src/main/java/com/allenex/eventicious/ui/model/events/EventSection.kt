package com.allenex.eventicious.ui.model.events

import com.allenex.eventicious.ui.model.stableid.StableIdProvider

data class EventSection(val title: Int) : StableIdProvider {
    // The stable id is derived from the title resource id
    override val stableId: Long = title.hashCode().toLong()
}
