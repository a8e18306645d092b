/*
 * Loads a menu background image, named by the provider's string, into an ImageView with Picasso.
 */
package com.allenex.eventicious.services.theme

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.allenex.eventicious.services.eventloader.FontResolver
import com.squareup.picasso.Picasso

internal class TransformerMenuBackground : DynamicThemeApplier.ViewTransformer<String> {

    override fun transform(view: View, provider: DynamicThemeApplier.ValueProvider<String>) {
        when (view) {
            is ImageView -> {
                val picasso = Picasso.get()
                // Any earlier request is cancelled first so that an old load cannot overwrite the
                // new image; a null or empty value only cancels and keeps the image already shown.
                picasso.cancelRequest(view)
                if (!TextUtils.isEmpty(provider.getValue())) {
                    FontResolver.backgroundRequest(view.getContext(), provider.getValue()).noPlaceholder().into(view)
                }
            }
        }
    }
}
