/*
 * Result of deleting one question, holding a timestamp and status in private fields with no public
 * getter, plus the inherited id.
 */
package com.allenex.eventicious.api.model.operations

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.allenex.eventicious.api.json.DateTypeAdapter
import java.util.Date

class QuestionResponseDelete(@JsonAdapter(DateTypeAdapter::class) private val timestamp: Date? = null,
                             @SerializedName("status") private val _status: Status? = null) : OperationResponseCreate() {

    /**
     * Same values as the like status; UNKNOWN has no serialized name.
     */
    enum class Status {
        @SerializedName("error")
        ERROR,
        @SerializedName("success")
        SUCCESS,
        UNKNOWN
    }
}
