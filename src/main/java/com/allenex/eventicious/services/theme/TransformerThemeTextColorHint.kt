/*
 * Sets a TextView's hint color to the theme color passed through withAlpha(0.5f). For example,
 * DARK yields the dark resource at that alpha, and any other theme yields white at that alpha.
 */
package com.allenex.eventicious.services.theme

import android.view.View
import android.widget.TextView
import com.allenex.eventicious.api.model.Theme
import com.allenex.eventicious.withAlpha

class TransformerThemeTextColorHint : DynamicThemeApplier.ViewTransformer<Theme> {
    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Theme>) {
        if (view is TextView) {
            view.setHintTextColor(provider.value.getThemeColor(view.context).withAlpha(0.5f))
        }
    }
}
