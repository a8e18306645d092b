/*
 * Renders a filler entry of the schedule as a title with an optional icon. The constructor
 * inflates the layout into this view and looks up both child views once. setSession then binds an
 * item: the icon shows only when its name maps to a drawable, and the title gets a hair space in
 * front.
 */
package com.allenex.eventicious.ui.schedule.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.allenex.eventicious.AttrStyles;
import com.allenex.eventicious.services.icons.IconLoader;
import com.allenex.eventicious.ui.model.schedule.items.SessionFillerItem;

import ooo.shpyu.R;

public final class FillerView extends ConstraintLayout {
    final private TextView titleView;
    final private ImageView iconView;

    public FillerView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr);

        final TypedArray styledAttributes = getContext()
                .obtainStyledAttributes(attrs, AttrStyles.Styleable.SessionFillerView, defStyleAttr, defStyleRes);

        // Slot 0 of the styled array may name a replacement layout, or else the default filler
        // layout is used. Only that id is needed, so the array is recycled straight after.
        inflate(getContext(), styledAttributes.getResourceId(0, R.layout.i_session_filler), this);
        styledAttributes.recycle();

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = ViewCompat.requireViewById(this, R.id.session_filler_title);
        iconView = ViewCompat.requireViewById(this, R.id.session_filler_icon);
    }

    public void setSession(final SessionFillerItem item) {
        // -1 marks an icon with no resource. The icon is then GONE, so it takes no room.
        final int resourceId = IconLoader.getResourceId(item.getIcon(), -1);

        if (resourceId != -1) {
            iconView.setVisibility(VISIBLE);
            iconView.setImageResource(resourceId);
        } else {
            iconView.setVisibility(GONE);
        }

        titleView.setText(withThinSpace(item.getTitle()));
    }

    /**
     * Null or empty text is returned unchanged; "Lunch" becomes a hair space plus "Lunch", six
     * chars.
     */
    private static CharSequence withThinSpace(final CharSequence text) {
        if (TextUtils.isEmpty(text)) return text;

        final StringBuilder b = new StringBuilder(text.length() + 1);
        b.append('\u200A'); // HAIR SPACE
        b.append(text);

        return b;
    }
}
