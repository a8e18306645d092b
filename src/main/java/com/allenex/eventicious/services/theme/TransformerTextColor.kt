/*
 * Sets a TextView's text color to the provider's color int for every state, and skips any other
 * view.
 */
package com.allenex.eventicious.services.theme

import android.view.View
import android.widget.TextView

class TransformerTextColor : DynamicThemeApplier.ViewTransformer<Int> {
    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        if (view is TextView) {
            view.setTextColor(provider.value)
        }
    }
}
