/*
 * Gives a TextView a two-entry ColorStateList keyed by TintHelper's selected state sets. The first
 * state set gets white and the second gets the provider's color.
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.allenex.eventicious.ui.common.tint.TintHelper
import ooo.shpyu.R

class TransformerTextColorChip : DynamicThemeApplier.ViewTransformer<Int> {
    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        if (view is TextView) {
            // Colors pair with the state sets by index, so their order decides which state shows
            // white. Views that are not TextViews are untouched.
            view.setTextColor(
                    ColorStateList(
                            TintHelper.getSelectedStates(),
                            intArrayOf(
                                    ContextCompat.getColor(view.context, R.color.white),
                                    provider.value
                            )
                    )
            )
        }
    }
}
