/*
 * Tints one layer of a search input's layered background by theme, white_30 for the light theme
 * and dark_10 otherwise.
 */
package com.allenex.eventicious.services.theme

import android.graphics.drawable.LayerDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import com.allenex.eventicious.api.model.Theme
import com.allenex.eventicious.ui.common.tint.TintHelper
import ooo.shpyu.R

class TransformerBackgroundTintEventSearchInput : DynamicThemeApplier.ViewTransformer<Theme> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Theme>) {
        val originalDrawable = view.background
        // Mutating before tinting keeps the change on this view instead of on every view that
        // shares the drawable's constant state.
        val layerDrawable = (originalDrawable as? LayerDrawable)
            ?.mutate() as? LayerDrawable
        layerDrawable?.findDrawableByLayerId(R.id.event_search_edit_text_background)?.let {
            val tintColor = if (provider.getValue() === Theme.LIGHT) R.color.white_30 else R.color.dark_10
            TintHelper.applyColor(it, ContextCompat.getColor(view.context, tintColor))
        }
        view.background = layerDrawable
    }
}
