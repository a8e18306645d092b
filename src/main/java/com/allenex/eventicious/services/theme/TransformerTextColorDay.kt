/*
 * Gives a TextView a two-entry ColorStateList built from TintHelper's selected state sets. The
 * first state set shows the provider's color and the second shows the dark_50 resource.
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView
import com.allenex.eventicious.ui.common.tint.TintHelper
import ooo.shpyu.R

class TransformerTextColorDay : DynamicThemeApplier.ViewTransformer<Int> {
    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        if (view is TextView) {
            // Entries match the state sets by position, so swapping the two colors would swap
            // which state gets the provider's color. Views other than TextViews are ignored.
            view.setTextColor(
                    ColorStateList(
                            TintHelper.getSelectedStates(),
                            intArrayOf(
                                    provider.value,
                                    ContextCompat.getColor(view.context, R.color.dark_50)
                            )
                    )
            )
        }
    }
}
