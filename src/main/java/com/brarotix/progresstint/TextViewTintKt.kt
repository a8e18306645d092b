/*
 * Public TextView extensions that pass compound drawable tinting to a strategy chosen once by API
 * level, and Java sees them as static TextViewTint methods.
 */
@file:JvmName("TextViewTint")

package com.brarotix.progresstint

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Build
import android.widget.TextView

private val impl: TextViewTintImpl = if (Build.VERSION.SDK_INT >= 24) TextViewTintApi24() else TextViewTintImpl()

fun TextView.applyCompoundTintList(tint: ColorStateList?) {
    impl.setCompoundTintList(this, tint)
}

fun TextView.applyCompoundTintMode(tintMode: PorterDuff.Mode) {
    impl.setCompoundTintMode(this, tintMode)
}
