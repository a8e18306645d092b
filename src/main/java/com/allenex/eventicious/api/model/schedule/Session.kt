package com.allenex.eventicious.api.model.schedule

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.allenex.eventicious.Color
import com.allenex.eventicious.api.json.ColorAdapter
import com.allenex.eventicious.api.json.DateTypeAdapter
import java.util.Date

/**
 * API-level representation of a schedule session.
 */
data class Session(
        @SerializedName("Id")
        val id: Long? = null,

        @SerializedName("Title")
        val title: String? = null,

        @SerializedName("Description")
        val description: String? = null,

        @JsonAdapter(DateTypeAdapter::class)
        @SerializedName("StartTime")
        val startDate: Date? = null,

        @JsonAdapter(DateTypeAdapter::class)
        @SerializedName("StartTimeUtc")
        val startDateUtc: Date? = null,

        @JsonAdapter(DateTypeAdapter::class)
        @SerializedName("EndTime")
        val endDate: Date? = null,

        @JsonAdapter(DateTypeAdapter::class)
        @SerializedName("EndTimeUtc")
        val endDateUtc: Date? = null,

        @JsonAdapter(ColorAdapter::class)
        @SerializedName("Color")
        private val color: Color? = null,

        @SerializedName("Style")
        val style: Int? = null,

        @SerializedName("IconName")
        val icon: String? = null,

        @SerializedName("ImagePath")
        val image: String? = null,

        @SerializedName("ThumbnailPath")
        val thumbnail: String? = null,

        @SerializedName("AdvancedSettings")
        private val _settings: List<Setting>? = null,

        @SerializedName("TagIds")
        private val _tagIds: List<Long>? = null,

        @SerializedName("SpeakersIds")
        private val _speakers: List<Long>? = null,

        @SerializedName("LocationsIds")
        private val _locations: List<Long>? = null,

        @SerializedName("Attachments")
        private val _attachments: List<Attachment>? = null,

        @SerializedName("ACL")
        private val _groups: Acl? = null
) {

    // Returns the advanced feature settings, or an empty list when "AdvancedSettings" is absent
    // from the JSON or set to null, so callers never null-check. The same rule holds for tagIds,
    // speakers, locations, attachments and groupIds, which also fall back to an empty list,
    // including when the whole "ACL" object is missing. The backing fields stay nullable because
    // Gson writes a JSON null straight into them. Because every constructor parameter has a
    // default, Kotlin also generates a no-argument constructor that fills missing keys with null.
    // Each Setting reports isEnabled as false when its "Enabled" flag is missing.
    val settings: List<Setting>
        get() = _settings ?: emptyList()

    /**
     * Returns the tags identifiers.
     *
     * @return A session's tags identifiers.
     */
    val tagIds: List<Long>
        get() = _tagIds ?: emptyList()

    /**
     * Returns speakers identifiers.
     *
     * @return A session's speakers identifiers.
     */
    val speakers: List<Long>
        get() = _speakers ?: emptyList()

    /**
     * Returns a list of location identifiers that is used by the session.
     *
     * @return Returns locations identifiers.
     */
    val locations
        get() = _locations ?: emptyList()

    /**
     * Returns a list of attachments.
     *
     * @return Returns a list of attachments.
     */
    val attachments: List<Attachment>
        get() = _attachments ?: emptyList()

    /**
     * Returns a group identifiers.
     *
     * @return Returns a group identifiers.
     */
    val groupIds: List<Long>
        get() = _groups?.groupIds ?: emptyList()

    /**
     * This class is used as helper object when parsing a settings.
     */
    data class Setting(
            @SerializedName("Feature")
            val name: String? = null,

            @SerializedName("Enabled")
            private val enabled: Boolean? = null
    ) {
        /**
         * @return Flag denotes whether current feature is enabled.
         */
        val isEnabled: Boolean
            get() = enabled ?: false
    }

    /**
     * This class is used as helper object when parsing an attachment.
     */
    data class Attachment(
            @SerializedName("Id")
            private val id: Long? = null,

            @SerializedName("Size")
            private val size: Long? = null,

            @SerializedName("Title")
            val title: String? = null,

            @SerializedName("Type")
            val type: String? = null,

            @SerializedName("Url")
            val url: String? = null
    )
}
