/*
 * Tints a SwitchCompat's thumb and track from one color state list built by createTintList; the
 * track uses the same colors with alpha set to 127 through ColorStateList.withAlpha.
 */
package com.allenex.eventicious.services.theme

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.support.v7.widget.SwitchCompat
import android.view.View
import ooo.shpyu.R

internal class TransformerSwitchTint : DynamicThemeApplier.ViewTransformer<Int> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        when (view) {
            is SwitchCompat -> {
                val context = view.getContext()
                val tintList = createTintList(context, provider)

                view.thumbTintList = tintList
                view.trackTintList = tintList.withAlpha(127)
            }
        }
    }

    /**
     * States are matched in array order, so disabled wins over checked: a disabled checked switch
     * gets blue_grey_30, an enabled checked one gets the provider's color, and anything else gets
     * blue_grey.
     */
    private fun createTintList(context: Context, valueProvider: DynamicThemeApplier.ValueProvider<Int>): ColorStateList {
        val states = arrayOfNulls<IntArray>(3)
        val colors = intArrayOf(
                ContextCompat.getColor(context, R.color.blue_grey_30),
                valueProvider.getValue(),
                ContextCompat.getColor(context, R.color.blue_grey)
        )

        // Disabled state
        states[0] = intArrayOf(-android.R.attr.state_enabled)

        // Checked state
        states[1] = intArrayOf(android.R.attr.state_checked)

        // Unchecked state
        states[2] = intArrayOf()

        return ColorStateList(states, colors)
    }
}
