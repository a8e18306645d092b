package com.allenex.eventicious.api.model.schedule

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.allenex.eventicious.Color
import com.allenex.eventicious.api.json.ColorAdapter
import com.allenex.eventicious.api.json.DateTypeAdapter
import java.util.Date

/**
 * An advertisement shown in the schedule. actionOnTap and backgroundStyle arrive as the ordinals
 * of the entity's enums; the entity mapper falls back on unknown values.
 */
data class Advertisement(
        @SerializedName("Id")
        val id: Long? = null,

        @JsonAdapter(DateTypeAdapter::class)
        @SerializedName("StartDate")
        val startDate: Date? = null,

        @JsonAdapter(DateTypeAdapter::class)
        @SerializedName("EndDate")
        val endDate: Date? = null,

        @SerializedName("Title")
        val title: String? = null,

        @SerializedName("Active")
        val active: Boolean? = null,

        @SerializedName("Text")
        val text: String? = null,

        @SerializedName("ImageUrl")
        val imageUrl: String? = null,

        @SerializedName("ImagePath")
        val image: String? = null,

        @SerializedName("ThumbnailPath")
        val thumbnail: String? = null,

        @SerializedName("Priority")
        val priority: Int? = null,

        @SerializedName("ShowDuration")
        val showDuration: Int? = null,

        @SerializedName("ActionOnTap")
        val actionOnTap: Int? = null,

        @SerializedName("Link")
        val link: String? = null,

        @JsonAdapter(ColorAdapter::class)
        @SerializedName("BackgroundColor")
        val backgroundColor: Color? = null,

        @SerializedName("ButtonText")
        val buttonText: String? = null,

        @JsonAdapter(ColorAdapter::class)
        @SerializedName("TextColor")
        val textColor: Color? = null,

        @JsonAdapter(ColorAdapter::class)
        @SerializedName("ButtonColor")
        val buttonColor: Color? = null,

        @JsonAdapter(ColorAdapter::class)
        @SerializedName("GradientStartColor")
        val gradientStartColor: Color? = null,

        @JsonAdapter(ColorAdapter::class)
        @SerializedName("GradientEndColor")
        val gradientEndColor: Color? = null,

        @SerializedName("BackgroundStyle")
        val backgroundStyle: Int? = null,

        @SerializedName("BackgroundImage")
        val backgroundImage: String? = null,

        @SerializedName("CloseDelay")
        val closeDelay: Int? = null,

        @SerializedName("ShowFrequency")
        val showFrequency: Int? = null,

        @SerializedName("LocationsIds")
        private val _locationIds: List<Long>? = null
) {
    /**
     * A missing list reads as empty: the advertisement is shown in no location.
     */
    val locationIds: List<Long>
        get() = _locationIds ?: emptyList()
}
