package com.allenex.eventicious.api.model.schedule

import com.google.gson.annotations.SerializedName

/**
 * Access list of a session: the attendee groups that may see it. An empty list means everyone.
 */
data class Acl(
        @SerializedName("GroupIds")
        private val _groupIds: List<Long>? = null
) {
    val groupIds: List<Long>
        get() = _groupIds ?: emptyList()
}
