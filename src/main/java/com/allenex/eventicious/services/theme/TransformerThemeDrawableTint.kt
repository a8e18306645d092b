/*
 * Tints drawables with the theme color, which is dark for DARK and white otherwise. A TextView
 * gets a compound-drawable tint list, and a ProfileInputView gets setDrawableColor.
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import com.allenex.eventicious.api.model.Theme
import com.allenex.eventicious.ui.profile.views.ProfileInputView
import com.brarotix.progresstint.applyCompoundTintList

class TransformerThemeDrawableTint : DynamicThemeApplier.ViewTransformer<Theme> {
    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Theme>) {
        // The TextView check runs first, so a ProfileInputView is reached only when the view is
        // not a TextView.
        if (view is TextView) {
            view.applyCompoundTintList(ColorStateList.valueOf(provider.value.getThemeColor(view.context)))
        } else if (view is ProfileInputView) {
            view.setDrawableColor(provider.value.getThemeColor(view.context))
        }
    }
}
