/*
 * Maps the device's screen density in dpi to a Density bucket, through a Context extension that
 * Java code calls on the DisplayDensity class.
 */
@file:JvmName("DisplayDensity")

package com.allenex.eventicious.ui.common

import android.content.Context

fun Context.resolveDensity(): Density {
    val resources = resources
    val densityDpi = resources.displayMetrics.densityDpi

    // Only the listed dpi values are matched; any other value, such as 180, falls back to MDPI.
    return when (densityDpi) {
        240, 213 -> Density.HDPI
        160, 120 -> Density.MDPI
        320, 300, 280, 260 -> Density.XHDPI
        480, 420, 400, 360, 340 -> Density.XXHDPI
        640, 560 -> Density.XXXHDPI
        else -> Density.MDPI
    }
}
