/*
 * Tints a favorite toggle's button by checked state: sunflower_yellow for the first state set of
 * TintHelper.checkedStates, and for the second set white_40 on the light theme or blue_grey_50
 * otherwise.
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.support.v4.widget.CompoundButtonCompat
import android.view.View
import android.widget.CompoundButton
import com.allenex.eventicious.api.model.Theme
import com.allenex.eventicious.ui.common.tint.TintHelper
import ooo.shpyu.R

internal class TransformerFavoriteSessionTint : DynamicThemeApplier.ViewTransformer<Theme> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Theme>) {
        when (view) {
            is CompoundButton -> {
                // CompoundButtonCompat sets the button tint list across API levels; only
                // CompoundButton views reach this branch.
                CompoundButtonCompat.setButtonTintList(
                        view,
                        ColorStateList(
                                TintHelper.checkedStates,
                                intArrayOf(
                                        ContextCompat.getColor(view.getContext(), R.color.sunflower_yellow),
                                        ContextCompat.getColor(view.getContext(), if (provider.getValue() === Theme.LIGHT)
                                            R.color.white_40
                                        else
                                            R.color.blue_grey_50)
                                )
                        )
                )
            }
        }
    }
}
