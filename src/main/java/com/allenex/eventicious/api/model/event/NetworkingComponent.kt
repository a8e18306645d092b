/*
 * An EventComponent whose optional settings hold a single base URL. Equality and hashing combine
 * the EventComponent result with those settings.
 */
package com.allenex.eventicious.api.model.event

class NetworkingComponent(
    val settings: Settings? = null
) : EventComponent() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as NetworkingComponent

        if (settings != other.settings) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        // Follows the usual 31-multiplier scheme over the base hash, so objects equal under equals
        // hash alike; null settings add 0.
        result = 31 * result + (settings?.hashCode() ?: 0)
        return result
    }

    data class Settings(val baseUrl: String? = null)
}
