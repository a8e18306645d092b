/*
 * Kinds of favorite entity, written in JSON as lowercase strings.
 */
package com.allenex.eventicious.api.model.operations

import com.google.gson.annotations.SerializedName

enum class FavoriteType {
    @SerializedName("session") SESSION, @SerializedName("attendee") ATTENDEE
}
