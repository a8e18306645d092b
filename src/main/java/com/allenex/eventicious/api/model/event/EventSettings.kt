package com.allenex.eventicious.api.model.event

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.allenex.eventicious.Color
import com.allenex.eventicious.api.json.ColorAdapter
import com.allenex.eventicious.api.model.Theme

/**
 * An event's EventSettings.json: its menu components, branding, colours and feature settings.
 */
data class EventSettings(
        @JsonAdapter(ComponentsAdapter::class)
        @SerializedName("components")
        private val _components: List<EventComponent>? = null,
        val branding: Branding? = null,
        val settings: Settings? = null,
        val theme: Colors? = null
) {

    /**
     * Never null: missing components read as an empty menu.
     */
    val components: List<EventComponent>
        get() = _components.orEmpty()

    /**
     * The event's primary colour, null when the settings carry no colours.
     */
    val color: Color?
        get() = theme?.primaryColor

    data class Colors(
            @JsonAdapter(ColorAdapter::class)
            @SerializedName("color")
            val primaryColor: Color? = null,
            @JsonAdapter(ColorAdapter::class)
            val secondaryColor: Color? = null,
            @SerializedName("theme")
            val scheme: Theme? = null
    ) {

        /**
         * The primary colour as an ARGB int; the app's own blue when none is given.
         */
        val color: Int
            get() = primaryColor?.value ?: DEFAULT_COLOR
    }

    data class Branding(
            val name: String? = null,
            val title: String? = null,
            @JsonAdapter(ColorAdapter::class)
            @SerializedName("accentColor")
            private val _accentColor: Color? = null,
            val menuImage: String? = null,
            val menuBackground: String? = null,
            val background: Background? = null,
            val menuLogo: MenuLogo? = null,
            val headerLogo: MenuLogo? = null,
            val partnerLogo: MenuLogo? = null,
            val brandingLogo: MenuLogo? = null,
            @SerializedName("eventiciousLogo")
            val eventiciousLogo: EventiciousMenuLogo? = null
    ) {

        val accentColor: Int
            get() = _accentColor?.value ?: DEFAULT_COLOR

        data class Background(val url: String? = null, val android: Android? = null) {

            /**
             * One image per screen density.
             */
            data class Android(
                    val mdpi: String? = null,
                    val hdpi: String? = null,
                    val xhdpi: String? = null,
                    val xxhdpi: String? = null,
                    val xxxhdpi: String? = null
            )
        }

        /**
         * A logo image and the link it opens.
         */
        data class MenuLogo(
                val url: String? = null,
                val actionUrl: String? = null,
                @SerializedName("type")
                private val _type: Type? = null
        ) {

            val type: Type
                get() = _type ?: Type.ICON

            val imageUrl: String?
                get() = url

            val logoUrl: String?
                get() = url

            val linkUrl: String?
                get() = actionUrl

            enum class Type {
                @SerializedName("icon")
                ICON,
                @SerializedName("image")
                IMAGE
            }
        }

        data class EventiciousMenuLogo(@SerializedName("visible") private val _visible: Boolean? = null) {

            val isVisible: Boolean
                get() = _visible ?: false
        }
    }

    data class Settings(val questions: Questions? = null, val surveys: Surveys? = null) {

        data class Questions(
                val title: String? = null,
                @SerializedName("enabled")
                private val _enabled: Boolean? = null,
                @SerializedName("premoderated")
                private val _premoderated: Boolean? = null,
                @SerializedName("anonymousAllowed")
                private val _anonymousAllowed: Boolean? = null,
                @SerializedName("moderators")
                private val _moderators: List<Long>? = null
        ) {

            val isEnabled: Boolean
                get() = _enabled ?: false

            val isPremoderated: Boolean
                get() = _premoderated ?: false

            val isAnonymousAllowed: Boolean
                get() = _anonymousAllowed ?: false

            /**
             * Ids of the attendees who moderate questions.
             */
            val moderators: List<Long>
                get() = _moderators.orEmpty()
        }

        data class Surveys(val title: String? = null)
    }

    companion object {
        /**
         * The colour the app uses where an event gives none.
         */
        const val DEFAULT_COLOR = -9479941
    }
}

/**
 * LIGHT when the settings name no scheme. The settings are null until an event's arrive (the
 * theme applier styles views before that).
 */
fun getTheme(settings: EventSettings?): Theme = settings?.theme?.scheme ?: Theme.LIGHT

/**
 * The app's own colour when the event names none.
 */
fun getPrimaryColor(settings: EventSettings?): Int = settings?.theme?.color ?: EventSettings.DEFAULT_COLOR

/**
 * The primary colour when the event names no secondary one.
 */
fun getSecondaryColor(settings: EventSettings?): Int = settings?.theme?.secondaryColor?.value ?: getPrimaryColor(settings)

fun getAndroidBackground(settings: EventSettings?): EventSettings.Branding.Background.Android? =
        settings?.branding?.background?.android

fun getBackgroundUrl(settings: EventSettings?): String? = settings?.branding?.background?.url
