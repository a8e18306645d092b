/*
 * Holds an event's content update URL and locale, read from the JSON keys updateUrl and locale.
 */
package com.allenex.eventicious.api.model.event

import com.google.gson.annotations.SerializedName

data class EventContentInfo
(
    @SerializedName("updateUrl")
    val contentPath: String? = null,

    @SerializedName("locale")
    val contentLocale: String? = null
)
