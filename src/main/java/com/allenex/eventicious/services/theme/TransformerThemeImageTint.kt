/*
 * Tints an ImageView's image through ImageViewCompat with a single-color list from the theme. DARK
 * yields the dark resource and every other theme yields white. Views that are not ImageViews are
 * skipped.
 */
package com.allenex.eventicious.services.theme

import android.content.res.ColorStateList
import android.support.v4.widget.ImageViewCompat
import android.view.View
import android.widget.ImageView
import com.allenex.eventicious.api.model.Theme

class TransformerThemeImageTint : DynamicThemeApplier.ViewTransformer<Theme> {
    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<Theme>) {
        if (view is ImageView) {
            ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(provider.value.getThemeColor(view.context)))
        }
    }
}
