/*
 * Holds the event's data version, which Gson reads from the JSON key dataVersion and turns into a
 * Date through DateTypeAdapter; a missing value stays null.
 */
package com.allenex.eventicious.api.model.event

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.allenex.eventicious.api.json.DateTypeAdapter
import java.util.Date

data class EventVersion(
    @SerializedName("dataVersion")
    @JsonAdapter(DateTypeAdapter::class)
    val version: Date? = null
)
