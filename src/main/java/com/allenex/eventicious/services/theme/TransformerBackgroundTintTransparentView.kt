/*
 * Tints a view's existing background white_30 for the light theme or dark_10 otherwise, so the
 * view must already have a background.
 */
package com.allenex.eventicious.services.theme

import android.support.v4.content.ContextCompat
import android.view.View
import com.allenex.eventicious.api.model.Theme
import com.allenex.eventicious.ui.common.tint.TintHelper
import ooo.shpyu.R

class TransformerBackgroundTintTransparentView : DynamicThemeApplier.ViewTransformer<Theme> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Theme>) {
        // mutate keeps the tint off other drawables that share this resource's state, and
        // assigning the result back makes the view use that instance.
        val background = view.background.mutate()
        TintHelper.applyColor(
            background,
            ContextCompat.getColor(
                view.context,
                if (provider.getValue() == Theme.LIGHT) R.color.white_30 else R.color.dark_10
            )
        )

        view.background = background
    }
}
