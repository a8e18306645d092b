/*
 * A header widget that shows an event's logo and title. It inflates its own layout under a
 * dedicated header theme. setEvent can be called repeatedly to rebind the header to another event.
 */
package com.allenex.eventicious.ui.events.details;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allenex.eventicious.db.entities.EventInfo;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.squareup.picasso.Picasso;

import ooo.shpyu.R;

public final class EventHeaderView extends ConstraintLayout {

    private final ImageView iconView;
    private final TextView titleView;

    public EventHeaderView(final Context context) {
        this(context, null);
    }

    public EventHeaderView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EventHeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // Wrapping the context applies the header theme to this view and its inflated children, so
        // inflate below must use getContext() rather than the raw context.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Event_Header), attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        inflate(getContext(), R.layout.v_event_header, this);

        iconView = findViewById(R.id.event_header_icon);
        titleView = findViewById(R.id.event_header_title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setEvent(final EventInfo eventInfo) {
        // Cancels any pending logo load first, so a slower request for a previous event cannot
        // overwrite the new logo.
        Picasso.get().cancelRequest(iconView);

        if (!TextUtils.isEmpty(eventInfo.getLogoUrl())) {
            iconView.setVisibility(VISIBLE);
            // The field's own ImageView type is cast to the platform ImageView that Picasso's
            // into() accepts; centerCrop with fit scales the image to the view's measured size.
            Picasso.get().load(eventInfo.getLogoUrl()).centerCrop().fit().into((android.widget.ImageView) iconView);
        } else {
            // With no logo URL the icon is removed from layout entirely rather than left as an
            // empty space.
            iconView.setVisibility(GONE);
        }

        titleView.setText(eventInfo.getTitle());
    }
}
