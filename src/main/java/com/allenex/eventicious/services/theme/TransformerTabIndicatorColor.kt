/*
 * Paints a TabLayout's selected-tab indicator with the provider's color int. Views that are not a
 * TabLayout are left unchanged.
 */
package com.allenex.eventicious.services.theme

import android.support.design.widget.TabLayout
import android.view.View

class TransformerTabIndicatorColor : DynamicThemeApplier.ViewTransformer<Int> {
    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        if (view is TabLayout) {
            view.setSelectedTabIndicatorColor(provider.value)
        }
    }

}
