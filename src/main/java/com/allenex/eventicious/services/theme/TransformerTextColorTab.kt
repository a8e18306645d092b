/*
 * Derives both tab text colors from a single provider color. The first of TintHelper's selected
 * state sets gets the color as given, and the second gets that color passed through
 * withAlpha(0.7f).
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import com.allenex.eventicious.ui.common.tint.TintHelper
import com.allenex.eventicious.withAlpha

class TransformerTextColorTab : DynamicThemeApplier.ViewTransformer<Int> {
    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        if (view is TextView) {
            // Both entries come from the same value, so one provider color sets both the full and
            // the reduced-alpha state. Other views stay unchanged.
            view.setTextColor(
                    ColorStateList(
                            TintHelper.getSelectedStates(),
                            intArrayOf(
                                    provider.value,
                                    provider.value.withAlpha(0.7f)
                            )
                    )
            )
        }
    }
}
