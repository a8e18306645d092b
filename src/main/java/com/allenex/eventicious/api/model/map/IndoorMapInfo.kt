package com.allenex.eventicious.api.model.map

import com.google.gson.annotations.SerializedName

/**
 * One entry of IndoorMapCollection.json (under "maps"): a floor plan's name, floor, order, image
 * (with its width and height, the plan units its pins are placed in) and pins.
 */
data class IndoorMapInfo(
        val id: Long? = null,
        val name: String? = null,
        val floor: Int? = null,
        val sortOrder: Int? = null,
        val imageUrl: String? = null,
        val width: Int? = null,
        val height: Int? = null,
        @SerializedName("pins")
        private val _pins: List<IndoorMapPin>? = null
) {
    /**
     * A missing list reads as empty.
     */
    val pins: List<IndoorMapPin>
        get() = _pins ?: emptyList()
}
