/*
 * Tints the app's own ImageView widget by state, pairing the provider's color and blue_grey by
 * index with the state sets in TintHelper.selectedStates.
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ImageViewCompat
import android.view.View
import com.allenex.eventicious.ui.common.tint.TintHelper
import com.allenex.eventicious.ui.common.widget.ImageView
import ooo.shpyu.R

internal class TransformerImageTintSelectable : DynamicThemeApplier.ViewTransformer<Int> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        when (view) {
            is ImageView -> {
                val selectedStates = TintHelper.selectedStates
                val states = ColorStateList(
                        selectedStates,
                        intArrayOf(
                                provider.getValue(),
                                ContextCompat.getColor(view.getContext(), R.color.blue_grey)
                        )
                )
                ImageViewCompat.setImageTintList(view, states)
            }
        }
    }
}
