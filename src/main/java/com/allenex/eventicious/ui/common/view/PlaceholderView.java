/*
 * Empty-state panel of an icon, a title and a description, filled from styled attributes and
 * changeable later. Resource-id setters record the id and update the view, while the String
 * setters change only the text. The title is removed from layout whenever its id is zero.
 * Description and icon have no such rule and keep showing whatever they last showed. Builder only
 * carries three ids and does not create a view.
 */
package com.allenex.eventicious.ui.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.AttrStyles;

import ooo.shpyu.R;

public final class PlaceholderView extends ConstraintLayout {
    private final TextView descriptionView;
    private final ImageView iconView;
    private final TextView titleView;

    private int iconRes;
    private int titleRes;
    /**
     * Zero in these ids means the value was not set.
     */
    private int descriptionRes;

    public PlaceholderView(Context context) {
        this(context, null);
    }

    public PlaceholderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlaceholderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.v_placeholder, this);

        final TypedArray ta = context.obtainStyledAttributes(attrs, AttrStyles.Styleable.PlaceholderView, defStyleAttr, 0);

        // In this styleable, index 2 holds the title, 0 the description and 1 the icon.
        titleRes = ta.getResourceId(2, 0);
        descriptionRes = ta.getResourceId(0, 0);
        iconRes = ta.getResourceId(1, 0);

        ta.recycle();

        iconView = (ImageView) findViewById(R.id.placeholder_icon);
        titleView = (TextView) findViewById(R.id.placeholder_title);
        descriptionView = (TextView) findViewById(R.id.placeholder_description);

        // Without a title the title view is GONE, so it takes no space.
        if (titleRes != 0) {
            titleView.setText(titleRes);
        } else {
            titleView.setVisibility(GONE);
        }

        if (descriptionRes != 0) {
            descriptionView.setText(descriptionRes);
        }

        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
        }
    }

    /**
     * Zero hides the title. Any other id sets the text and makes the title visible again, undoing
     * an earlier hide.
     */
    public void setTitle(@StringRes final int titleRes) {
        this.titleRes = titleRes;

        if (titleRes != 0) {
            titleView.setText(titleRes);

            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    /**
     * Unlike setTitle, there is no zero check: the id goes straight to the text view and
     * visibility is left as it is.
     */
    public void setDescription(@StringRes final int descriptionRes) {
        this.descriptionRes = descriptionRes;

        descriptionView.setText(descriptionRes);
    }

    public void setIcon(@DrawableRes final int iconRes) {
        this.iconRes = iconRes;

        iconView.setImageResource(iconRes);
    }

    /**
     * Visibility is untouched, so a title hidden by a zero id stays hidden after this call.
     */
    public void setTitle(final String newTitle) {
        titleView.setText(newTitle);
    }

    public void setDescription(final String newDescription) {
        descriptionView.setText(newDescription);
    }

    public void setIcon(final String newIcon) {
    }

    /**
     * Value holder with setters that return the same builder, so calls can be chained.
     * getDescriptionRes and setDescriptionRes read and write the subTitleRes field.
     */
    public static final class Builder {
        private int iconRes;
        private int titleRes;
        private int subTitleRes;

        @DrawableRes
        public final int getIconRes() {
            return this.iconRes;
        }

        public final Builder setIconRes(@DrawableRes int iconRes) {
            this.iconRes = iconRes;

            return this;
        }

        @StringRes
        public final int getTitleRes() {
            return this.titleRes;
        }

        public final Builder setTitleRes(@StringRes int titleRes) {
            this.titleRes = titleRes;

            return this;
        }

        @StringRes
        public final int getDescriptionRes() {
            return this.subTitleRes;
        }

        public final Builder setDescriptionRes(@StringRes int subTitleRes) {
            this.subTitleRes = subTitleRes;

            return this;
        }
    }
}
