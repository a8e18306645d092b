/*
 * Tints a ProgressBar with the provider's color through compat extensions, choosing the
 * indeterminate tint or the progress tint by the bar's mode at call time.
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.view.View
import android.widget.ProgressBar
import com.brarotix.progresstint.setIndeterminateTintList as setIndeterminateTintListCompat
import com.brarotix.progresstint.setProgressTintList as setProgressTintListCompat

internal class TransformerProgressBarTint : DynamicThemeApplier.ViewTransformer<Int> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        when (view) {
            is ProgressBar -> {
                val colorStateList = ColorStateList.valueOf(provider.getValue())
                // Only the drawable for the current mode is tinted, so a bar later switched to the
                // other mode keeps that drawable's earlier tint.
                if (view.isIndeterminate) {
                    view.setIndeterminateTintListCompat(colorStateList)
                } else {
                    view.setProgressTintListCompat(colorStateList)
                }
            }
        }
    }
}
