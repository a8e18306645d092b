package com.allenex.eventicious.api.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.allenex.eventicious.api.json.DateTypeAdapter
import java.util.Date

/**
 * A survey of an event, linked to the sessions it belongs to. status holds the server's text
 * ("Started", "Ended", ...); toSurveyBundle reads it. description holds the survey's link (url).
 */
data class Survey(
        val id: Long? = null,
        val eventId: Long? = null,
        val title: String? = null,
        @SerializedName("url")
        val description: String? = null,
        @JsonAdapter(DateTypeAdapter::class)
        @SerializedName("updatedAt")
        val date: Date? = null,
        val status: String? = null,
        @SerializedName("sessionIds")
        private val _sessionIds: List<Long>? = null,
        @SerializedName("deleted")
        private val _deleted: Boolean? = null
) {
    /**
     * A missing list reads as empty: the survey belongs to no session.
     */
    val sessionIds: List<Long>
        get() = _sessionIds ?: emptyList()

    fun isDeleted() = _deleted ?: false
}
