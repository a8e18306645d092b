/*
 * Shows an advert background either as an image, loaded with Picasso and scaled to the view's
 * width, or as a top-to-bottom gradient between the advert's two colours. setAdvertisement first
 * clears what a previous advert left: the pending image request, a queued relayout and both
 * drawables. This lets the view be rebound in a recycled list. When the image view has no width
 * yet, loading waits for a one-shot layout listener. A successful load posts a relayout and hides
 * the gradient layer; a failed load shows the gradient layer.
 */
package com.allenex.eventicious.ui.schedule.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allenex.eventicious.AttrStyles;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.model.schedule.items.AdvertItem;
import com.squareup.picasso.Picasso;

import ooo.shpyu.R;

public final class AdvertImageView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ImageView imageView;
    private final ImageView gradientView;
    /**
     * A single runnable instance is kept so that removeCallbacks can find and cancel the exact one
     * that was posted.
     */
    private final Runnable layoutRunnable;

    public AdvertImageView(final Context context,
                           final AttributeSet attrs,
                           final int defStyleAttr,
                           final int defStyleRes) {
        super(context, attrs, defStyleAttr);


        // defStyleRes is used only for reading the styled attributes; it is not passed to the
        // superclass.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, AttrStyles.Styleable.SessionAdvertImageView, defStyleAttr, defStyleRes);
        // Attribute index 0 can override the layout; without it the default advert image layout is
        // inflated. The TypedArray is recycled right after.
        inflate(getContext(), a.getResourceId(0, R.layout.i_session_advert_image), this);
        a.recycle();
        // Full width and wrap-content height, so the height follows the loaded image.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        imageView = findViewById(R.id.session_advert_image);
        gradientView = findViewById(R.id.session_advert_image_gradient);

        layoutRunnable = imageView::requestLayout;
    }

    public void setAdvertisement(final AdvertItem advert) {
        // Cancelling the old request keeps an image from the previous advert from landing on this
        // one after a rebind.
        Picasso.get().cancelRequest(imageView);
        handler.removeCallbacks(layoutRunnable);

        imageView.setImageDrawable(null);
        gradientView.setImageDrawable(null);

        switch (advert.getBackgroundStyle()) {
            case IMAGE:
                gradientView.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.VISIBLE);

                // The image is resized to the view's width, so loading needs a width above 0.
                if (imageView.getWidth() > 0) {
                    loadImage(advert.getImage());
                } else {
                    // The image is sized by the view width, so wait for the first layout
                    imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(final View v,
                                                   final int left,
                                                   final int top,
                                                   final int right,
                                                   final int bottom,
                                                   final int oldLeft,
                                                   final int oldTop,
                                                   final int oldRight,
                                                   final int oldBottom) {
                            imageView.removeOnLayoutChangeListener(this);
                            // loadImage checks the width again; if it is still 0, nothing is
                            // loaded.
                            loadImage(advert.getImage());
                        }
                    });
                }
                break;
            // Every style other than IMAGE falls back to the gradient.
            default:
                imageView.setVisibility(View.GONE);
                gradientView.setVisibility(View.VISIBLE);

                final GradientDrawable gradient = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{advert.getStartColor(), advert.getEndColor()}
                );
                // Rounded corners come from the rounded_corner_radius dimension.
                gradient.setCornerRadius(getResources().getDimension(R.dimen.rounded_corner_radius));
                gradientView.setImageDrawable(gradient);
                break;
        }
    }

    private void loadImage(String imageUrl) {
        if (imageView.getWidth() > 0) {
            Picasso.get()
                    .load(imageUrl)
                    .resize(imageView.getWidth(), 0)
                    .centerCrop()
                    .into(
                            imageView,
                            new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    // Posting the relayout lets the image view take the new
                                    // drawable's height after the load.
                                    handler.post(layoutRunnable);
                                    gradientView.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onError(final Exception e) {
                                    gradientView.setVisibility(View.VISIBLE);
                                }
                            }
                    );
        }
    }
}
