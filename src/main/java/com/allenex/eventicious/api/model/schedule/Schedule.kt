package com.allenex.eventicious.api.model.schedule

import com.google.gson.annotations.SerializedName

/**
 * The schedule of an event (UpdatedContent.json): its sessions, the locations they take place in
 * and the advertisements shown between them.
 */
data class Schedule(
        @SerializedName("Sessions")
        private val _sessions: List<Session>? = null,

        @SerializedName("Locations")
        private val _locations: List<Location>? = null,

        @SerializedName("Advertisements")
        private val _advertisements: List<Advertisement>? = null
) {
    // Missing lists read as empty, so callers never null-check.
    val sessions: List<Session>
        get() = _sessions ?: emptyList()

    val locations: List<Location>
        get() = _locations ?: emptyList()

    val advertisements: List<Advertisement>
        get() = _advertisements ?: emptyList()
}
