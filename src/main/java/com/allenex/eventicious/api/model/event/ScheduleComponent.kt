package com.allenex.eventicious.api.model.event

import com.google.gson.annotations.SerializedName

/**
 * Chosen by the type value Schedule; the sessions themselves come with the event's content. The
 * settings say how the schedule shows its halls and whether sessions link to the maps.
 */
class ScheduleComponent(val settings: Settings? = null) : EventComponent() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as ScheduleComponent

        return settings == other.settings
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (settings?.hashCode() ?: 0)
        return result
    }

    /**
     * Missing flags read as false: halls shown, no map links.
     */
    data class Settings(
        @SerializedName("singleLocation")
        private val _singleLocation: Boolean? = null,
        @SerializedName("floorPlan")
        private val _floorPlan: Boolean? = null,
        @SerializedName("map")
        private val _map: Boolean? = null
    ) {

        val isSingleLocation: Boolean
            get() = _singleLocation ?: false

        val isFloorPlanEnabled: Boolean
            get() = _floorPlan ?: false

        val isMapEnabled: Boolean
            get() = _map ?: false
    }
}
