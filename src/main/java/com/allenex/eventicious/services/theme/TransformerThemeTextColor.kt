/*
 * Sets a TextView's text color from the theme. DARK gives the dark resource and any other theme
 * gives white, for example a LIGHT-like value yields white text. Other views are ignored.
 */
package com.allenex.eventicious.services.theme

import android.view.View
import android.widget.TextView
import com.allenex.eventicious.api.model.Theme

class TransformerThemeTextColor : DynamicThemeApplier.ViewTransformer<Theme> {
    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Theme>) {
        if (view is TextView) {
            view.setTextColor(provider.value.getThemeColor(view.context))
        }
    }
}
