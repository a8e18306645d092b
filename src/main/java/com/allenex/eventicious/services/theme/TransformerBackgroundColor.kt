/*
 * Sets the view's background to the plain color from the provider, which replaces any background
 * drawable.
 */
package com.allenex.eventicious.services.theme

import android.view.View

internal class TransformerBackgroundColor : DynamicThemeApplier.ViewTransformer<Int> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        view.setBackgroundColor(provider.getValue())
    }
}
