package com.brarotix.progresstint

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.widget.ProgressBar
import com.brarotix.tint.api.ProgressBarTintable

/**
 * The platform check comes first, so from API 21 even a ProgressBarTintable view gets the platform
 * property. Below 21, a view without that interface is left untouched.
 */
fun ProgressBar.applyIndeterminateTintList(tint: ColorStateList?) {
    when {
        Build.VERSION.SDK_INT >= 21 -> indeterminateTintList = tint
        this is ProgressBarTintable -> setSupportIndeterminateTintList(tint)
    }
}

fun ProgressBar.applyIndeterminateTintMode(tintMode: PorterDuff.Mode) {
    when {
        Build.VERSION.SDK_INT >= 21 -> indeterminateTintMode = tintMode
        this is ProgressBarTintable -> setSupportIndeterminateTintMode(tintMode)
    }
}

/**
 * The platform setter is used only from API 22. Below that, only ProgressBarTintable views are
 * tinted; all others are ignored.
 */
fun ProgressBar.applyProgressTintList(tint: ColorStateList?) {
    when {
        Build.VERSION.SDK_INT >= 22 -> progressTintList = tint
        this is ProgressBarTintable -> setSupportProgressTintList(tint)
    }
}

/**
 * API split matches applyProgressTintList: platform from 22, ProgressBarTintable below.
 */
fun ProgressBar.applyProgressTintMode(tintMode: PorterDuff.Mode) {
    when {
        Build.VERSION.SDK_INT >= 22 -> progressTintMode = tintMode
        this is ProgressBarTintable -> setSupportProgressTintMode(tintMode)
    }
}

fun ProgressBar.applyProgressBackgroundTintList(tint: ColorStateList?) {
    when {
        Build.VERSION.SDK_INT >= 22 -> progressBackgroundTintList = tint
        this is ProgressBarTintable -> setSupportProgressBackgroundTintList(tint)
    }
}

fun ProgressBar.applyProgressBackgroundTintMode(tintMode: PorterDuff.Mode) {
    when {
        Build.VERSION.SDK_INT >= 22 -> progressBackgroundTintMode = tintMode
        this is ProgressBarTintable -> setSupportProgressBackgroundTintMode(tintMode)
    }
}

fun ProgressBar.applySecondaryProgressTintList(tint: ColorStateList?) {
    when {
        Build.VERSION.SDK_INT >= 22 -> secondaryProgressTintList = tint
        this is ProgressBarTintable -> setSupportSecondaryProgressTintList(tint)
    }
}

fun ProgressBar.applySecondaryProgressTintMode(tintMode: PorterDuff.Mode) {
    when {
        Build.VERSION.SDK_INT >= 22 -> secondaryProgressTintMode = tintMode
        this is ProgressBarTintable -> setSupportSecondaryProgressTintMode(tintMode)
    }
}
