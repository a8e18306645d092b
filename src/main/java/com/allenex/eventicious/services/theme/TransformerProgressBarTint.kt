package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.view.View
import android.widget.ProgressBar
import com.brarotix.progresstint.g

internal class TransformerProgressBarTint : DynamicThemeApplier.ViewTransformer<Int> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        when (view) {
            is ProgressBar -> {
                val colorStateList = ColorStateList.valueOf(provider.getValue())
                // The mode is read only now. A bar switched between modes later is not retinted.
                if (view.isIndeterminate) {
                    g.a(view, colorStateList)
                } else {
                    g.b(view, colorStateList)
                }
            }
        }
    }
}
