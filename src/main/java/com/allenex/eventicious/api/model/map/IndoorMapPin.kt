package com.allenex.eventicious.api.model.map

/**
 * A pin on a floor plan, at x and y in the plan's image, optionally pointing at a location. The
 * type names the pin's icon, the colour ("#RRGGBB") the one it is painted in.
 */
data class IndoorMapPin(
        val id: Long? = null,
        val x: Double? = null,
        val y: Double? = null,
        val title: String? = null,
        val description: String? = null,
        val iconUrl: String? = null,
        val locationId: Long? = null,
        val type: String? = null,
        val color: String? = null
)
