/*
 * Renders the navigation menu's header: an inflated layout with a large image, a small icon and a
 * title, whose visibility the logo type decides. Images load through Picasso via FontResolver
 * request builders. Each setter first cancels the view's pending request, so an earlier load
 * cannot land over a newer one, and an empty URL clears the picture instead.
 */
package com.allenex.eventicious.ui.menu2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.services.eventloader.FontResolver;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.squareup.picasso.Picasso;

import ooo.shpyu.R;

public final class MenuHeaderView extends FrameLayout {
    private final TextView titleView;
    private final ImageView imageView;
    private final ImageView iconView;

    public MenuHeaderView(@NonNull Context context) {
        this(context, null);
    }

    public MenuHeaderView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuHeaderView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Setting the params here makes the view itself carry full width, wrapped height and the
        // menu's top and bottom margins.
        setLayoutParams(createLayoutParams(getContext()));
        // Inflates into this FrameLayout, so the children looked up next belong to it.
        inflate(context, R.layout.v_menu_header, this);

        imageView = (ImageView) findViewById(R.id.menu_header_image);
        iconView = (ImageView) findViewById(R.id.menu_header_icon);
        titleView = (TextView) findViewById(R.id.menu_header_title);
    }

    public void setLogoType(EventSettings.Branding.MenuLogo.Type logoType) {
        // IMAGE shows only the image; ICON shows icon and title together. Any other value leaves
        // visibility unchanged.
        switch (logoType) {
            case IMAGE:
                imageView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                break;
            case ICON:
                imageView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setImage(String url) {
        Picasso.get().cancelRequest(imageView);
        if (!TextUtils.isEmpty(url)) {
            FontResolver.headerImageRequest(getContext(), url).into((android.widget.ImageView) imageView);
        } else {
            // Clearing the drawable keeps a previously loaded picture from staying after an empty
            // URL.
            imageView.setImageDrawable(null);
        }
    }

    public void setIcon(String url) {
        Picasso.get().cancelRequest(iconView);
        if (!TextUtils.isEmpty(url)) {
            // Icons are center-cropped; header images keep whatever scaling the FontResolver
            // request applies.
            FontResolver.iconRequest(getContext(), url).centerCrop().into((android.widget.ImageView) iconView);
        } else {
            iconView.setImageDrawable(null);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private static ViewGroup.LayoutParams createLayoutParams(Context context) {
        // Plain MATCH_PARENT by WRAP_CONTENT params are wrapped as margin params so margins can be
        // set; only top and bottom receive offsets.
        final ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lp.setMargins(0,
                context.getResources().getDimensionPixelOffset(R.dimen.menu_header_top_offset),
                0,
                context.getResources().getDimensionPixelOffset(R.dimen.menu_header_bottom_offset));

        return lp;
    }
}
