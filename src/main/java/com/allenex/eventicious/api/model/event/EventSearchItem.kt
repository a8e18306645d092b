package com.allenex.eventicious.api.model.event

import com.google.gson.annotations.SerializedName

/**
 * One event found by the event search. code is the event's id; a PIN item also carries the
 * event's id in name and the text to show in title.
 */
data class EventSearchItem(
        val code: String? = null,
        val name: String? = null,
        val title: String? = null,
        val status: Status? = null
) {
    /**
     * The wire values are the SerializedName strings; an unknown value leaves status null.
     */
    enum class Status {
        @SerializedName("public")
        PUBLIC,
        @SerializedName("pin")
        PIN
    }
}
