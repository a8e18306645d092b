/*
 * An EventComponent whose settings give a module name, props, a URL and a type. Missing values get
 * defaults through getters over private backing fields.
 */
package com.allenex.eventicious.api.model.event

import com.google.gson.annotations.SerializedName

class ReactNativeComponent(
    val settings: Settings? = null
) : EventComponent() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as ReactNativeComponent

        if (settings != other.settings) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (settings?.hashCode() ?: 0)
        return result
    }

    enum class Type {

        /**
         * Gson matches "link" and "zip" in the JSON to these constants.
         */
        @SerializedName("link")
        LINK,
        @SerializedName("zip")
        ZIP
    }

    data class Settings(
        val moduleName: String? = null,
        val props: Map<String, Any>? = null,
        @SerializedName("url")
        private val _url: Url? = null,
        @SerializedName("type")
        private val _type: Type? = null
    ) {

        /**
         * When the JSON gives no type, LINK is used.
         */
        val type: Type
            get() = _type ?: Type.LINK

        /**
         * Reads the android entry of the URL; null when either the url object or that entry is
         * missing.
         */
        val androidUrl: String?
            get() = _url?.android

        data class Url(val android: String? = null, val ios: String? = null)
    }

}
