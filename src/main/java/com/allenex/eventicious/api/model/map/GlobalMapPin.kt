package com.allenex.eventicious.api.model.map

/**
 * A pin of the outdoor map. Pins without an id or coordinates are dropped when stored. The type
 * names the pin's icon, the colour ("#RRGGBB") the one it is painted in.
 */
data class GlobalMapPin(
        val id: Long? = null,
        val latitude: Double? = null,
        val longitude: Double? = null,
        val title: String? = null,
        val description: String? = null,
        val iconUrl: String? = null,
        val categoryId: Long? = null,
        val type: String? = null,
        val color: String? = null
)
