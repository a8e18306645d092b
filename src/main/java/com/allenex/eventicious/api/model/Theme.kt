package com.allenex.eventicious.api.model

import com.google.gson.annotations.SerializedName

/**
 * Colour scheme of an event: dark text and icons on DARK, for a light colour; white ones on LIGHT,
 * for a dark colour.
 */
enum class Theme {

    @SerializedName("light")
    LIGHT,

    @SerializedName("dark")
    DARK
}
