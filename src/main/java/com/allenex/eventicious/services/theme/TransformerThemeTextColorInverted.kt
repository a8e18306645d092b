/*
 * Sets a TextView's text color to the inverse of the theme color. DARK gives white text, and every
 * other theme gives the dark resource.
 */
package com.allenex.eventicious.services.theme

import android.view.View
import android.widget.TextView
import com.allenex.eventicious.api.model.Theme

class TransformerThemeTextColorInverted : DynamicThemeApplier.ViewTransformer<Theme> {
    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Theme>) {
        if (view is TextView) {
            view.setTextColor(provider.value.getInvertedThemeColor(view.context))
        }
    }
}
