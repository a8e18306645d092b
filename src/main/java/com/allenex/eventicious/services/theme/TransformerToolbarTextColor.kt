/*
 * Tints a Toolbar and everything beneath it with the provider's color through tintViewTree. It
 * passes a listener that keeps tinting views added after this call.
 */
package com.allenex.eventicious.services.theme

import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup

class TransformerToolbarTextColor : DynamicThemeApplier.ViewTransformer<Int> {
    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        if (view is Toolbar) {
            tintViewTree(view, provider.value, TintHierarchyListener(provider.value))
        }
    }

    /**
     * Holds the color so that any child added later to a watched ViewGroup is run through
     * tintViewTree again with this same listener.
     */
    private class TintHierarchyListener(private val tintColor: Int) : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View, child: View) {
            tintViewTree(child, tintColor, this)
        }

        /**
         * Removal needs no work because a removed child keeps whatever tint it already had.
         */
        override fun onChildViewRemoved(parent: View, child: View) {}
    }
}
