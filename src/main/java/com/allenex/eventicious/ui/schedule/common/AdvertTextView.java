/*
 * Renders an advert row with an optional title, an optional logo, and a background that is either
 * an image or a gradient. setAdvertisement resets the content background, then sets the title and
 * then the logo. The background is applied only once the logo's outcome is known: in the Picasso
 * callback, or straight away when the advert has no logo. The content view keeps its transparent
 * item background until an image loads or a gradient is set, and an image failure restores it.
 */
package com.allenex.eventicious.ui.schedule.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.eventicious.AttrStyles;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.model.schedule.items.AdvertItem;
import com.squareup.picasso.Picasso;

import ooo.shpyu.R;

public final class AdvertTextView extends FrameLayout {
    private final LinearLayout contentView;
    private final TextView titleView;
    private final ImageView logoView;
    private final ImageView gradientView;
    private final ImageView imageView;

    public AdvertTextView(final Context context,
                          final AttributeSet attrs,
                          final int defStyleAttr,
                          final int defStyleRes) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = getContext().obtainStyledAttributes(attrs, AttrStyles.Styleable.SessionAdvertTextView, defStyleAttr, defStyleRes);
        // Attribute index 0 can override the layout; otherwise the default advert text layout is
        // inflated.
        inflate(getContext(), a.getResourceId(0, R.layout.i_session_advert_text), this);
        a.recycle();
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        contentView = findViewById(R.id.session_advert_text_content);
        titleView = findViewById(R.id.session_advert_text_title);
        logoView = findViewById(R.id.session_advert_text_logo);
        gradientView = findViewById(R.id.session_advert_image_gradient);
        imageView = findViewById(R.id.session_advert_image);
    }

    public void setAdvertisement(final AdvertItem advert) {
        // Resetting here keeps a recycled row from showing the previous advert's background state.
        contentView.setBackgroundResource(R.drawable.session_item_transparent_background);

        setTitle(advert);
        setLogo(advert);
    }

    private void setLogo(final AdvertItem advert) {
        // With a logo URL the logo is shown and loaded. Success and failure both go on to
        // setBackground, and failure also hides the logo, so the background is set in either case.
        if (!TextUtils.isEmpty(advert.getLogo())) {
            logoView.setVisibility(View.VISIBLE);

            Picasso.get()
                    .load(advert.getLogo())
                    .into(logoView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            setBackground(advert);
                        }

                        @Override
                        public void onError(final Exception e) {
                            logoView.setVisibility(View.GONE);
                            setBackground(advert);
                        }
                    });
        } else {
            // Cancelling any pending logo request keeps an earlier advert's logo from appearing on
            // this row.
            Picasso.get().cancelRequest(logoView);
            logoView.setVisibility(View.GONE);
            setBackground(advert);
        }
    }

    private void setTitle(final AdvertItem advert) {
        // The title needs both the show flag and non-empty text. TextUtils.isEmpty treats null as
        // empty.
        if (advert.isShowTitle() && !TextUtils.isEmpty(advert.getTitle())) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(advert.getTitle());
            titleView.setTextColor(advert.getTitleColor());
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    private void setBackground(final AdvertItem advert) {
        // A relayout is requested before either branch changes which background layer is visible.
        imageView.requestLayout();

        switch (advert.getBackgroundStyle()) {
            case IMAGE:
                gradientView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                Picasso.get()
                        .load(advert.getImage())
                        .centerCrop()
                        .fit()
                        .into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                // The transparent background is dropped only once the image is
                                // actually shown.
                                contentView.setBackground(null);
                            }

                            @Override
                            public void onError(final Exception e) {
                                // On failure the transparent background set in setAdvertisement is
                                // applied again.
                                contentView.setBackgroundResource(R.drawable.session_item_transparent_background);
                            }
                        });
                break;
            // Every style other than IMAGE uses the gradient, and the content background is
            // cleared at once.
            default:
                imageView.setVisibility(View.GONE);
                gradientView.setVisibility(View.VISIBLE);

                final GradientDrawable gradient = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{advert.getStartColor(), advert.getEndColor()}
                );
                gradient.setCornerRadius(getResources().getDimension(R.dimen.rounded_corner_radius));
                gradientView.setImageDrawable(gradient);
                contentView.setBackground(null);
                break;
        }
    }
}
