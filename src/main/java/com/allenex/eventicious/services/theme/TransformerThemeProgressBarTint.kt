/*
 * Tints a ProgressBar with a single-color list from the theme, which is dark for DARK and white
 * otherwise.
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.view.View
import android.widget.ProgressBar
import com.allenex.eventicious.api.model.Theme
// Aliased so the compat helpers are used instead of ProgressBar's own members
import com.brarotix.progresstint.setIndeterminateTintList as setIndeterminateTintListCompat
import com.brarotix.progresstint.setProgressTintList as setProgressTintListCompat

class TransformerThemeProgressBarTint : DynamicThemeApplier.ViewTransformer<Theme> {
    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Theme>) {
        if (view is ProgressBar) {
            val list = ColorStateList.valueOf(provider.value.getThemeColor(view.context))
            // Only the tint for the current mode is set. If the bar later switches between
            // indeterminate and determinate, the other tint keeps its old value until it is
            // transformed again.
            if (view.isIndeterminate) {
                view.setIndeterminateTintListCompat(list)
            } else {
                view.setProgressTintListCompat(list)
            }
        }
    }
}
