/*
 * Tints a menu item from the theme color: the view's background tint is applied first, then the
 * background drawable gets the same color with alpha factor 0.3.
 */
package com.allenex.eventicious.services.theme

import android.support.annotation.Keep
import android.view.View
import com.allenex.eventicious.api.model.Theme
import com.allenex.eventicious.ui.common.util.RecyclerViewEvents
import com.allenex.eventicious.ui.common.tint.TintHelper
import com.allenex.eventicious.withAlpha

@Keep
class TransformerBackgroundTintMenuItem : DynamicThemeApplier.ViewTransformer<Theme> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Theme>) {
        val theme = provider.getValue()
        val context = view.context
        val themeColor = theme.getThemeColor(context)
        RecyclerViewEvents.applyBackgroundTint(view, themeColor)
        TintHelper.applyColor(view.background, themeColor.withAlpha(0.3f))
    }
}
