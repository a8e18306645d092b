/*
 * Recolors several kinds of drawables in place and holds the state arrays for selected and checked
 * color lists.
 */
package com.allenex.eventicious.ui.common.tint

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Build

object TintHelper {

/**
 * Each pair puts a state before an empty set; a ColorStateList takes the first match, so the empty
 * set acts as the default for every other state.
 */
@JvmField
val selectedStates = arrayOf(intArrayOf(android.R.attr.state_selected), IntArray(0))
@JvmField
val checkedStates = arrayOf(intArrayOf(android.R.attr.state_checked), IntArray(0))

@JvmStatic
fun applyColor(drawable: Drawable?, color: Int) {
    // Null and unlisted drawable types are left unchanged, and RippleDrawable is only handled from
    // Lollipop on.
    when {
        drawable is ShapeDrawable -> drawable.paint.color = color
        drawable is GradientDrawable -> drawable.setColor(color)
        drawable is ColorDrawable -> drawable.color = color
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && drawable is RippleDrawable -> drawable.setColor(ColorStateList.valueOf(color))
        // Each layer is recolored by recursion, so layers nested inside layers are covered too.
        drawable is LayerDrawable -> {
            val numberOfLayers = drawable.numberOfLayers
            for (i in 0 until numberOfLayers) {
                applyColor(drawable.getDrawable(i), color)
            }
        }
    }
}

/**
 * The same as [selectedStates], for callers that ask for it by getter.
 */
@JvmStatic
fun getSelectedStates() = selectedStates
}
