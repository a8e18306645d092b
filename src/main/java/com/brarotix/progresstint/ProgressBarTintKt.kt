/*
 * Extension setters that tint each ProgressBar layer through the platform property when the API
 * level allows, and otherwise through ProgressBarTintable. Indeterminate tint needs API 21, while
 * the progress, background and secondary layers need 22. On older levels a bar that does not
 * implement ProgressBarTintable is left untouched, because the when has no else branch. The
 * JvmName lets Java callers reach these as static methods of ProgressBarTintKt.
 */
@file:JvmName("ProgressBarTintKt")

package com.brarotix.progresstint

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.widget.ProgressBar
import com.brarotix.tint.api.ProgressBarTintable

fun ProgressBar.setIndeterminateTintList(tint: ColorStateList?) {
    when {
        // A null tint is passed straight on to the platform property or to the Tintable setter.
        Build.VERSION.SDK_INT >= 21 -> indeterminateTintList = tint
        this is ProgressBarTintable -> setSupportIndeterminateTintList(tint)
    }
}

fun ProgressBar.setIndeterminateTintMode(tintMode: PorterDuff.Mode) {
    when {
        Build.VERSION.SDK_INT >= 21 -> indeterminateTintMode = tintMode
        this is ProgressBarTintable -> setSupportIndeterminateTintMode(tintMode)
    }
}

/**
 * On API 21 this skips the platform property, so a TintProgressBar gets setSupportProgressTintList
 * instead.
 */
fun ProgressBar.setProgressTintList(tint: ColorStateList?) {
    when {
        Build.VERSION.SDK_INT >= 22 -> progressTintList = tint
        this is ProgressBarTintable -> setSupportProgressTintList(tint)
    }
}

fun ProgressBar.setProgressTintMode(tintMode: PorterDuff.Mode) {
    when {
        Build.VERSION.SDK_INT >= 22 -> progressTintMode = tintMode
        this is ProgressBarTintable -> setSupportProgressTintMode(tintMode)
    }
}

fun ProgressBar.setProgressBackgroundTintList(tint: ColorStateList?) {
    when {
        Build.VERSION.SDK_INT >= 22 -> progressBackgroundTintList = tint
        this is ProgressBarTintable -> setSupportProgressBackgroundTintList(tint)
    }
}

fun ProgressBar.setProgressBackgroundTintMode(tintMode: PorterDuff.Mode) {
    when {
        Build.VERSION.SDK_INT >= 22 -> progressBackgroundTintMode = tintMode
        this is ProgressBarTintable -> setSupportProgressBackgroundTintMode(tintMode)
    }
}

fun ProgressBar.setSecondaryProgressTintList(tint: ColorStateList?) {
    when {
        Build.VERSION.SDK_INT >= 22 -> secondaryProgressTintList = tint
        this is ProgressBarTintable -> setSupportSecondaryProgressTintList(tint)
    }
}

fun ProgressBar.setSecondaryProgressTintMode(tintMode: PorterDuff.Mode) {
    when {
        Build.VERSION.SDK_INT >= 22 -> secondaryProgressTintMode = tintMode
        this is ProgressBarTintable -> setSupportSecondaryProgressTintMode(tintMode)
    }
}
