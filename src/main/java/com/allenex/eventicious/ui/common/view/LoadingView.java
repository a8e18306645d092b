/*
 * Loading panel made of a progress spinner, an error icon and a description. All three and the
 * background are recoloured from one tint colour, read from styled attributes with white as the
 * default. Callers move between states: startLoading disables the view and shows the spinner,
 * stopLoading reverses that, and showError and hideError switch the icon and text together.
 * INVISIBLE rather than GONE keeps each child's space, so the layout does not shift between
 * states.
 */
package com.allenex.eventicious.ui.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ImageViewCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allenex.eventicious.AttrStyles;
import com.allenex.eventicious.ColorKt;
import com.allenex.eventicious.ui.common.tint.TintHelper;
import com.brarotix.progresstint.ProgressBarTintKt;

import ooo.shpyu.R;

public class LoadingView extends ConstraintLayout {
    private final TextView descriptionView;
    private final ImageView errorIcon;
    private final ProgressBar progressBar;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.loadingViewStyle);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_loading, this);

        // requireViewById throws when an id is missing, so a layout without one of these views
        // fails while the view is being built.
        errorIcon = (ImageView) ViewCompat.requireViewById(this, R.id.loading_error);
        progressBar = (ProgressBar) ViewCompat.requireViewById(this, R.id.loading_progress);
        descriptionView = (TextView) ViewCompat.requireViewById(this, R.id.loading_description);

        final TypedArray ta = getContext()
                .obtainStyledAttributes(attrs, AttrStyles.Styleable.LoadingView, defStyleAttr, 0);

        final int tintColor = ta.getColor(0, Color.WHITE);

        ta.recycle();

        setTint(tintColor);
    }

    /**
     * Every part gets the same colour at a fixed alpha factor: icons 0.5, text 0.7 and background
     * 0.3. Calling this again replaces all four colours.
     */
    public void setTint(final @ColorInt int color) {
        final float iconsAlpha = 0.5f;
        final float textAlpha = 0.7f;
        final float backgroundAlpha = 0.3f;

        final ColorStateList iconTint = ColorStateList.valueOf(ColorKt.withAlpha(color, iconsAlpha));
        final ColorStateList textColor = ColorStateList.valueOf(ColorKt.withAlpha(color, textAlpha));
        final int backgroundColor = ColorKt.withAlpha(color, backgroundAlpha);

        // The background drawable receives the weakest factor, 0.3.
        TintHelper.applyColor(getBackground(), backgroundColor);

        ProgressBarTintKt.setIndeterminateTintList(progressBar, iconTint);

        ImageViewCompat.setImageTintList(errorIcon, iconTint);

        descriptionView.setTextColor(textColor);
    }

    /**
     * setEnabled affects only this container, not the spinner, icon or text inside it.
     */
    public void startLoading() {
        setEnabled(false);

        progressBar.setVisibility(VISIBLE);
    }

    public void stopLoading() {
        setEnabled(true);

        progressBar.setVisibility(INVISIBLE);
    }

    public void showError() {
        descriptionView.setVisibility(VISIBLE);
        errorIcon.setVisibility(VISIBLE);
    }

    public void hideError() {
        descriptionView.setVisibility(INVISIBLE);
        errorIcon.setVisibility(INVISIBLE);
    }
}
