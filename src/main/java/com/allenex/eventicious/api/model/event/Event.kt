/*
 * Describes one event as Gson reads it. Most fields map straight from JSON: id is renamed to key,
 * and description is split into HTML and plain-text forms. Several fields are kept private in raw
 * nullable form and exposed through getters that substitute defaults, so the theme, registration
 * state and ready state that callers see are never null.
 */
package com.allenex.eventicious.api.model.event

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.allenex.eventicious.Color
import com.allenex.eventicious.api.json.ColorAdapter
import com.allenex.eventicious.api.json.DateTypeAdapter
import com.allenex.eventicious.api.model.Theme
import java.util.Date

data class Event(

    val uuid: String? = null,

    @SerializedName("id")
    val key: String? = null,

    val icon: String? = null,
    val background: String? = null,

    @JsonAdapter(ColorAdapter::class)
    val color: Color? = null,

    @JsonAdapter(DateTypeAdapter::class)
    val endTime: Date? = null,

    @JsonAdapter(DateTypeAdapter::class)
    val startTime: Date? = null,

    val place: String? = null,
    val title: String? = null,

    private val shortAlias: String? = null,

    @SerializedName("description")
    val htmlDescription: String? = null,

    @SerializedName("descriptionPlaintext")
    val plainTextDescription: String? = null,

    val url: String? = null,
    val status: String? = null,
    val registrationLink: String? = null,

    @SerializedName("thumbnail")
    private val _thumbnail: String? = null,

    @SerializedName("theme")
    private val _theme: Theme? = null,

    @SerializedName("registrationState")
    private val _registrationState: RegistrationState? = null,

    @SerializedName("readyState")
    private val _readyState: ReadyState? = null)
{
    /**
     * Wire values are notReady and ready. When the field is absent, readyState reports NOT_READY.
     */
    enum class ReadyState
    {
        @SerializedName("notReady")
        NOT_READY,

        @SerializedName("ready")
        READY
    }

    /**
     * Wire values are unavailable and inProgress. An absent value reads as UNAVAILABLE.
     */
    enum class RegistrationState
    {
        @SerializedName("unavailable")
        UNAVAILABLE,

        @SerializedName("inProgress")
        IN_PROGRESS
    }

    /**
     * Falls back to background when the thumbnail is null or empty. For example, thumbnail "" with
     * background "bg.png" yields "bg.png", and if both are absent the result is null.
     */
    val thumbnail: String?
        get() = if (_thumbnail.isNullOrEmpty()) background else _thumbnail

    /**
     * A missing theme reads as Theme.LIGHT.
     */
    val theme: Theme
        get() = _theme ?: Theme.LIGHT

    val registrationState: RegistrationState
        get() = _registrationState ?: RegistrationState.UNAVAILABLE

    val readyState: ReadyState
        get() = _readyState ?: ReadyState.NOT_READY
}
