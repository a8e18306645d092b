/*
 * Routes Drawable.wrap() through one wrapper picked by API level, and only API 21 and 22 get the
 * Lollipop variant.
 */
package com.brarotix.drawable.tint

import android.graphics.drawable.Drawable
import android.os.Build

// Chosen once from the running API level
private val implementation: DrawableWrapper = when {
    Build.VERSION.SDK_INT >= 23 -> DrawableWrapper()
    Build.VERSION.SDK_INT >= 21 -> LollipopDrawableWrapper()
    else -> DrawableWrapper()
}

fun Drawable.wrap() = implementation.wrap(this)
