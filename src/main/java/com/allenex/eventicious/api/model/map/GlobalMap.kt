package com.allenex.eventicious.api.model.map

import com.google.gson.annotations.SerializedName

/**
 * The outdoor map of an event (GlobalMap.json): an optional image, the map type ("roadmap" or
 * "satellite") and the pins on it.
 */
data class GlobalMap(
        val imageUrl: String? = null,
        val mapType: String? = null,
        @SerializedName("pins")
        private val _pins: List<GlobalMapPin>? = null
) {
    /**
     * A missing list reads as empty.
     */
    val pins: List<GlobalMapPin>
        get() = _pins ?: emptyList()
}
