/*
 * Result of one question like, carrying only a status that reads as UNKNOWN when the reply has
 * none.
 */
package com.allenex.eventicious.api.model.operations

import com.google.gson.annotations.SerializedName

class QuestionLikeResponseCreate(@SerializedName("status") private val _status: Status? = null) : OperationResponseCreate() {

    val status: Status
        get() = _status ?: Status.UNKNOWN

    enum class Status {
        @SerializedName("error")
        ERROR,
        @SerializedName("success")
        SUCCESS,
        /**
         * UNKNOWN has no serialized name and serves as the getter's fallback.
         */
        UNKNOWN
    }
}
