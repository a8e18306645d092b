package com.allenex.eventicious.api.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.allenex.eventicious.api.json.DateTypeAdapter
import java.util.Date

/**
 * One row of the question likes table: who liked which question, and whether the like still
 * stands.
 */
data class QuestionLike(
        val id: Long? = null,
        val eventId: Long? = null,
        val questionId: Long? = null,
        val userId: Long? = null,
        val deviceId: String? = null,
        @SerializedName("__createdAt")
        @JsonAdapter(DateTypeAdapter::class)
        val createdAt: Date? = null,
        @SerializedName("__updatedAt")
        @JsonAdapter(DateTypeAdapter::class)
        val updatedAt: Date? = null,
        @SerializedName("liked")
        private val _liked: Boolean? = null
) {
    /**
     * A missing flag counts as not liked.
     */
    val isLiked: Boolean
        get() = _liked ?: false
}
