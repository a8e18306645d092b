package com.allenex.eventicious.api.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.allenex.eventicious.api.json.DateTypeAdapter
import java.util.Date

/**
 * One row of the questions table. The system columns (__createdAt, __updatedAt, __deleted) come
 * with the row when the table asks for them; dates go through DateTypeAdapter.
 */
data class Question(
        val id: Long? = null,
        val eventId: Long? = null,
        val sessionId: Long? = null,
        val text: String? = null,
        val authorId: Long? = null,
        val authorName: String? = null,
        val deviceId: String? = null,
        @SerializedName("__createdAt")
        @JsonAdapter(DateTypeAdapter::class)
        val createdAt: Date? = null,
        @SerializedName("__updatedAt")
        @JsonAdapter(DateTypeAdapter::class)
        val updatedAt: Date? = null,
        @SerializedName("__deleted")
        private val deleted: Boolean? = null
) {
    /**
     * A missing flag counts as not deleted.
     */
    fun isDeleted() = deleted ?: false
}
