/*
 * Colors a sticky header's background from the current theme, using white_90 for the light theme
 * and blue_grey_90 for any other, resolved through ContextCompat.
 */
package com.allenex.eventicious.services.theme

import android.support.v4.content.ContextCompat
import android.view.View
import com.allenex.eventicious.api.model.Theme
import ooo.shpyu.R

internal class TransformerBackgroundColorStickyHeader : DynamicThemeApplier.ViewTransformer<Theme> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Theme>) {
        val headerBackgroundColor = if (provider.getValue() === Theme.LIGHT)
            R.color.white_90
        else
            R.color.blue_grey_90
        view.setBackgroundColor(ContextCompat.getColor(view.context, headerBackgroundColor))
    }
}
