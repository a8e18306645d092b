/*
 * Tints icons with the provider's color: a TextView's compound drawables get a single-color tint
 * list, a ProfileInputView gets setDrawableColor, and other views are left unchanged.
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import com.brarotix.progresstint.applyCompoundTintList
import com.allenex.eventicious.ui.profile.views.ProfileInputView

internal class TransformerDrawableTint : DynamicThemeApplier.ViewTransformer<Int> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        when (view) {
            is TextView -> {
                view.applyCompoundTintList(ColorStateList.valueOf(provider.getValue()))
            }
            is ProfileInputView -> {
                view.setDrawableColor(provider.getValue())
            }
        }
    }
}
