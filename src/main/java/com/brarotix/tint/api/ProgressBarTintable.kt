/*
 * Contract for progress bars that tint their layers without platform support. The
 * ProgressBarTintKt extensions call it when the API level is too low, and TintProgressBar
 * implements it through its helper. Each layer has one list setter and one mode setter.
 */
package com.brarotix.tint.api

import android.content.res.ColorStateList
import android.graphics.PorterDuff

interface ProgressBarTintable {

    fun setSupportIndeterminateTintList(colors: ColorStateList?)

    fun setSupportIndeterminateTintMode(tintMode: PorterDuff.Mode)

    fun setSupportProgressBackgroundTintList(colors: ColorStateList?)

    fun setSupportProgressBackgroundTintMode(tintMode: PorterDuff.Mode)

    fun setSupportProgressTintList(colors: ColorStateList?)

    fun setSupportProgressTintMode(tintMode: PorterDuff.Mode)

    fun setSupportSecondaryProgressTintList(colors: ColorStateList?)

    fun setSupportSecondaryProgressTintMode(tintMode: PorterDuff.Mode)

}
