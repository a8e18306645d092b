/*
 * Shows a single drawable resource as a menu logo: the constructors chain to the three-argument
 * form, which inflates the logo layout and keeps its image view for setImage to update.
 */
package com.allenex.eventicious.ui.menu.logos;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ooo.shpyu.R;

public final class EventiciousLogoView extends FrameLayout {

    private final ImageView logoImage;

    public EventiciousLogoView(@NonNull final Context context) {
        this(context, null);
    }

    public EventiciousLogoView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventiciousLogoView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        inflate(getContext(), R.layout.v_menu_eventicious_logo, this);
        logoImage = (ImageView) findViewById(R.id.menu_eventicious_logo_image);
    }

    /**
     * Takes a resource id rather than a URL, so nothing loads asynchronously and no earlier
     * request needs cancelling.
     */
    public void setImage(@DrawableRes final int imageRes) {
        logoImage.setImageResource(imageRes);
    }
}
