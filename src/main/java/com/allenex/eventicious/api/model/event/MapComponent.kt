/*
 * An EventComponent that carries optional global and indoor map settings. Equality and hashing
 * start from the EventComponent result and then add the settings.
 */
package com.allenex.eventicious.api.model.event

class MapComponent(
    val settings: Settings? = null
) : EventComponent() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // Both objects must first pass EventComponent's own equality check, so two maps with equal
        // settings can still differ.
        if (!super.equals(other)) return false

        other as MapComponent

        if (settings != other.settings) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (settings?.hashCode() ?: 0)
        return result
    }

    data class Settings(val globalMap: Map? = null, val indoorMap: Map? = null) {

        data class Map(val title: String? = null, private val enabled: Boolean? = null) {

            /**
             * A missing enabled flag counts as disabled.
             */
            val isEnabled: Boolean
                get() = enabled ?: false
        }
    }
}
