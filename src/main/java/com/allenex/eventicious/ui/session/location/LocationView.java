package com.allenex.eventicious.ui.session.location;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenex.eventicious.ui.common.util.ThemeUtils;

import ooo.shpyu.R;

/**
 * View for the session location.
 */
final class LocationView extends ConstraintLayout {

    private final View iconView;

    private final TextView locationText;

    /**
     * Constructor.
     *
     * @param context Context.
     */
    public LocationView(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context Context.
     * @param attrs   Attributes.
     */
    public LocationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     *
     * @param context  Context.
     * @param attrs    Attributes.
     * @param defStyle Default style.
     */
    public LocationView(Context context, AttributeSet attrs, int defStyle) {
        // Wraps the context in the theme from sessionDetailsInfoTheme before super, so the
        // inflated row uses those styles.
        super(new ContextThemeWrapper(
                context, ThemeUtils.resolveResourceId(context, R.attr.sessionDetailsInfoTheme)
        ), attrs, defStyle);

        setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        );
        inflate(getContext(), R.layout.i_session_location, this);

        iconView = findViewById(R.id.session_location_icon);
        locationText = findViewById(R.id.session_report_location);

        // Resolved from the wrapped context, so the row gets the themed press feedback for clicks.
        setBackgroundResource(
                ThemeUtils.resolveResourceId(getContext(), R.attr.selectableItemBackground)
        );
    }

    /**
     * Sets the icon visibility.
     *
     * @param visibility Icon visibility.
     */
    public void setIconVisibility(int visibility) {
        // Any value other than VISIBLE, including GONE, becomes INVISIBLE, so the icon keeps its
        // space and the text does not shift between rows.
        iconView.setVisibility(visibility == VISIBLE ? VISIBLE : INVISIBLE);
    }

    /**
     * Sets the name of the session's location.
     *
     * @param locationName Location name text.
     */
    public void setLocationText(String locationName) {
        locationText.setText(locationName);
    }
}
