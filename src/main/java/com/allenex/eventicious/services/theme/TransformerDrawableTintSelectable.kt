/*
 * Tints a TextView's compound drawables by state, pairing the provider's color and blue_grey by
 * index with the state sets in TintHelper.selectedStates; other views are ignored.
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.brarotix.progresstint.applyCompoundTintList
import com.allenex.eventicious.ui.common.tint.TintHelper
import ooo.shpyu.R

internal class TransformerDrawableTintSelectable : DynamicThemeApplier.ViewTransformer<Int> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        when (view) {
            is TextView -> {
                val selectedStates = TintHelper.selectedStates
                // ColorStateList takes the first state set that the view matches, so the order of
                // the colors must follow the order of those state sets.
                val states = ColorStateList(
                        selectedStates,
                        intArrayOf(
                                provider.getValue(),
                                ContextCompat.getColor(view.getContext(), R.color.blue_grey)
                        )
                )
                view.applyCompoundTintList(states)
            }
        }
    }
}
