/*
 * Colors an empty-state TextView from the theme color, with the text at alpha factor 0.7 and the
 * compound drawables at 0.5, so the icons come out fainter than the text; other views are ignored.
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import com.brarotix.progresstint.applyCompoundTintList
import com.allenex.eventicious.api.model.Theme
import com.allenex.eventicious.withAlpha

internal class TransformerEmptyViewTint : DynamicThemeApplier.ViewTransformer<Theme> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Theme>) {
        when (view) {
            is TextView -> {
                view.setTextColor(ColorStateList.valueOf(
                        provider.getValue().getThemeColor(view.context).withAlpha(0.7f)))
                view.applyCompoundTintList(ColorStateList.valueOf(
                        provider.getValue().getThemeColor(view.context).withAlpha(0.5f)))
            }
        }
    }
}
