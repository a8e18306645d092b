package com.allenex.eventicious.api.model

import com.google.gson.annotations.SerializedName

/**
 * Colour scheme of an event: dark text and icons on LIGHT, white ones on DARK.
 */
enum class Theme {

    @SerializedName("light")
    LIGHT,

    @SerializedName("dark")
    DARK
}
