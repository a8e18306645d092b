package com.allenex.eventicious.api.model.schedule

import com.google.gson.annotations.SerializedName

/**
 * A place of the schedule (a hall or a room), with its position when the event gives one, and the
 * map pin and indoor map that show it.
 */
data class Location(
        @SerializedName("Id")
        val id: Long? = null,

        @SerializedName("Title")
        val title: String? = null,

        @SerializedName("Latitude")
        val latitude: Double? = null,

        @SerializedName("Longitude")
        val longitude: Double? = null,

        @SerializedName("Floor")
        val floor: Int? = null,

        @SerializedName("Address")
        val address: String? = null,

        @SerializedName("PinId")
        val pinId: Long? = null,

        @SerializedName("PinType")
        val pinType: Int? = null,

        @SerializedName("MapId")
        val mapId: Long? = null
)
