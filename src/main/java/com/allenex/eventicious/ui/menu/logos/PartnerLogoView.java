/*
 * Displays a partner logo fetched from a URL: construction inflates the layout and finds its image
 * view, and setImage restarts the load each time it is called.
 */
package com.allenex.eventicious.ui.menu.logos;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allenex.eventicious.services.eventloader.FontResolver;
import com.squareup.picasso.Picasso;

import ooo.shpyu.R;

public final class PartnerLogoView extends FrameLayout {

    private final ImageView logoImage;

    public PartnerLogoView(@NonNull final Context context) {
        this(context, null);
    }

    public PartnerLogoView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PartnerLogoView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.v_menu_partner_logo, this);
        logoImage = (ImageView) findViewById(R.id.menu_partner_logo_image);
    }

    public void setImage(@Nullable final String imageUrl) {
        // Cancelling first stops a load started by an earlier bind from landing in this view after
        // it has been reused for another logo.
        Picasso.get().cancelRequest(logoImage);

        // TextUtils.isEmpty covers both null and the empty string, and in either case the previous
        // image is cleared rather than left showing.
        if (!TextUtils.isEmpty(imageUrl)) {
            // The load request is built by FontResolver and delivered into the image view.
            FontResolver.partnerLogoRequest(getContext(), imageUrl).into(logoImage);
        } else {
            logoImage.setImageDrawable(null);
        }
    }
}
