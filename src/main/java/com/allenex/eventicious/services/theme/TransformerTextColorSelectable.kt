/*
 * Builds a two-entry text ColorStateList on TintHelper's selected state sets. The first state set
 * uses the provider's color and the second uses the blue_grey resource.
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.allenex.eventicious.ui.common.tint.TintHelper
import ooo.shpyu.R

class TransformerTextColorSelectable : DynamicThemeApplier.ViewTransformer<Int> {
    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        // Only TextViews are changed. The color array order must follow the order of the state
        // sets returned by TintHelper.getSelectedStates.
        if (view is TextView) {
            view.setTextColor(
                    ColorStateList(
                            TintHelper.getSelectedStates(),
                            intArrayOf(
                                    provider.value,
                                    ContextCompat.getColor(view.context, R.color.blue_grey)
                            )
                    )
            )
        }
    }

}
