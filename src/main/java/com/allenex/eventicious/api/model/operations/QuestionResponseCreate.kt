/*
 * Result of posting one question: a server timestamp and a status, where a missing status reads as
 * UNKNOWN rather than null.
 */
package com.allenex.eventicious.api.model.operations

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.allenex.eventicious.api.json.DateTypeAdapter
import java.util.Date

class QuestionResponseCreate(@JsonAdapter(DateTypeAdapter::class) val timestamp: Date? = null,
                             @SerializedName("status") private val _status: Status? = null) : OperationResponseCreate() {

    val status: Status
        get() = _status ?: Status.UNKNOWN

    /**
     * Unlike the like status, this one has a third serialized value, premoderation, separate from
     * success and error.
     */
    enum class Status {
        @SerializedName("error")
        ERROR,
        @SerializedName("premoderation")
        PREMODERATION,
        @SerializedName("success")
        SUCCESS,
        UNKNOWN
    }
}
