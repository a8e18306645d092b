/*
 * Passes the provider's color to RecyclerViewEvents.applyBackgroundTint, which decides how the
 * view's background gets tinted.
 */
package com.allenex.eventicious.services.theme

import android.view.View
import com.allenex.eventicious.ui.common.util.RecyclerViewEvents

internal class TransformerBackgroundTint : DynamicThemeApplier.ViewTransformer<Int> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        RecyclerViewEvents.applyBackgroundTint(view, provider.getValue())
    }
}
