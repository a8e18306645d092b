/*
 * Tints an ImageView's image with a single color from the provider, and replaces the tint list
 * only when the new list is not equal to the one already set; other views are ignored.
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.support.v4.widget.ImageViewCompat
import android.view.View
import android.widget.ImageView

internal class TransformerImageTint : DynamicThemeApplier.ViewTransformer<Int> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Int>) {
        when (view) {
            is ImageView -> {
                val currentColorStateList = ImageViewCompat.getImageTintList(view)
                val newColorStateList = ColorStateList.valueOf(provider.getValue())
                if (newColorStateList != currentColorStateList) {
                    ImageViewCompat.setImageTintList(
                            view,
                            newColorStateList
                    )
                }
            }
        }
    }
}
