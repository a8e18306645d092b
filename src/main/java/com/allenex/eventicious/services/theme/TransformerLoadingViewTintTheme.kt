/*
 * Tints a LoadingView with the color that the current Theme resolves through getThemeColor for the
 * view's context, unlike the Int variant, which takes the color as given.
 */
package com.allenex.eventicious.services.theme

import android.view.View
import com.allenex.eventicious.api.model.Theme
import com.allenex.eventicious.ui.common.view.LoadingView

class TransformerLoadingViewTintTheme : DynamicThemeApplier.ViewTransformer<Theme> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Theme>) {
        when (view) {
            is LoadingView -> {
                view.setTint(provider.value.getThemeColor(view.context))
            }
        }
    }
}
