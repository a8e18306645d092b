/*
 * Sets a chip's background tint list by pairing the provider's color and transparent, by index,
 * with the two state sets in TintHelper.selectedStates. The order of the color array must follow
 * the order of those states.
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.graphics.Color
import android.support.v4.view.ViewCompat
import android.view.View
import com.allenex.eventicious.ui.common.tint.TintHelper

internal class TransformerBackgroundTintChip : DynamicThemeApplier.ViewTransformer<Int> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        val selectedStates = TintHelper.selectedStates
        val colorStateList = ColorStateList(
                selectedStates,
                intArrayOf(provider.getValue(), Color.TRANSPARENT)
        )
        ViewCompat.setBackgroundTintList(view, colorStateList)
    }
}
