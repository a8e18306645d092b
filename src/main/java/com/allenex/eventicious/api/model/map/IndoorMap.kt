package com.allenex.eventicious.api.model.map

import com.google.gson.annotations.SerializedName

/**
 * A floor plan (IndoorMap.json, under "maps"): its image, the IndoorMapCollection entry (infoId)
 * whose picture it shows, and the schedule locations it shows.
 */
data class IndoorMap(
        val id: Long? = null,
        val name: String? = null,
        val imageUrl: String? = null,
        val infoId: Long? = null,
        @SerializedName("locationIds")
        private val _locationIds: List<Long>? = null
) {
    /**
     * A missing list reads as empty.
     */
    val locationIds: List<Long>
        get() = _locationIds ?: emptyList()
}
