package com.allenex.eventicious.ui.common

/**
 * Screen density buckets, as the event images are offered for.
 */
enum class Density {
    MDPI,
    HDPI,
    XHDPI,
    XXHDPI,
    XXXHDPI
}
