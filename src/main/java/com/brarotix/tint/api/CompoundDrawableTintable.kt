/*
 * Contract for TextViews that tint their own compound drawables, and TextViewTintImpl calls it
 * below API 24.
 */
package com.brarotix.tint.api

import android.content.res.ColorStateList
import android.graphics.PorterDuff

interface CompoundDrawableTintable {

    fun setSupportCompoundDrawableTintList(colors: ColorStateList?)

    fun setSupportCompoundDrawableTintMode(tintMode: PorterDuff.Mode)

}
