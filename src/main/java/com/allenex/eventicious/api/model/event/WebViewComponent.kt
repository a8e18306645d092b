package com.allenex.eventicious.api.model.event

import com.google.gson.annotations.SerializedName

/**
 * Chosen by the type value WebView: a web page, or a ZIP web app, shown inside the app.
 */
class WebViewComponent(val settings: Settings? = null) : EventComponent() {

    /**
     * The title the web screen shows: the component's name.
     */
    val url: String?
        get() = name

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as WebViewComponent

        return settings == other.settings
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (settings?.hashCode() ?: 0)
        return result
    }

    enum class Type {

        @SerializedName("link")
        LINK,
        @SerializedName("zip")
        ZIP
    }

    data class Settings(
        @SerializedName("url")
        val key: String? = null,
        @SerializedName("pdf")
        private val _pdf: Boolean? = null,
        @SerializedName("type")
        private val _type: Type? = null
    ) {

        /**
         * The address, under the name the handler checks it by.
         */
        val url: String?
            get() = key

        /**
         * A missing flag means a plain page.
         */
        val isPdf: Boolean
            get() = _pdf ?: false

        /**
         * A missing type falls back to LINK.
         */
        val type: Type
            get() = _type ?: Type.LINK
    }
}
