/*
 * Gives a chip view a background that depends on its state: the chip drawable as loaded when
 * selected, and a copy tinted by theme otherwise.
 */
package com.allenex.eventicious.services.theme

import android.graphics.drawable.StateListDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import com.allenex.eventicious.api.model.Theme
import com.allenex.eventicious.ui.common.tint.TintHelper
import ooo.shpyu.R

internal class TransformerBackgroundChip : DynamicThemeApplier.ViewTransformer<Theme> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Theme>) {
        ContextCompat.getDrawable(view.context, R.drawable.chip_background)?.let {
            // A second instance is mutated before tinting, so the tint does not reach the selected
            // drawable or other users of the shared resource state.
            val defaultDrawable = ContextCompat.getDrawable(view.context, R.drawable.chip_background)?.mutate() ?: return
            val defaultColor = if (provider.getValue() === Theme.LIGHT)
                R.color.white_30
            else
                R.color.dark_10
            TintHelper.applyColor(defaultDrawable, ContextCompat.getColor(view.context, defaultColor))

            val stateList = StateListDrawable()
            // StateListDrawable uses the first entry that matches, and the empty state set matches
            // everything, so the selected entry has to be added first.
            stateList.addState(SELECTED_STATE, it)
            stateList.addState(DEFAULT_STATE, defaultDrawable)

            view.setBackground(stateList)
        }
    }

    companion object {

        private val SELECTED_STATE = intArrayOf(android.R.attr.state_selected)

        private val DEFAULT_STATE = intArrayOf()
    }
}
