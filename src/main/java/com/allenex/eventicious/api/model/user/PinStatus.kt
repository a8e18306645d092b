/*
 * Serializable model holding one nullable status; each Status constant is read from the lowercase
 * JSON string in its annotation.
 */
package com.allenex.eventicious.api.model.user

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PinStatus(
        val status: Status? = null
) : Serializable {
    enum class Status {
        @SerializedName("sent")
        SENT,
        @SerializedName("premoderation")
        PREMODERATION,
        @SerializedName("declined")
        DECLINED,
        @SerializedName("removed")
        REMOVED
    }
}
