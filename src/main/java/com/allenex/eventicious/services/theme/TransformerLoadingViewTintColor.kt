/*
 * Passes the provider's color straight to LoadingView.setTint; provider.value is the Kotlin
 * property form of getValue, and other views are ignored.
 */
package com.allenex.eventicious.services.theme

import android.view.View
import com.allenex.eventicious.ui.common.view.LoadingView

class TransformerLoadingViewTintColor : DynamicThemeApplier.ViewTransformer<Int> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        when (view) {
            is LoadingView -> {
                view.setTint(provider.value)
            }
        }
    }
}
