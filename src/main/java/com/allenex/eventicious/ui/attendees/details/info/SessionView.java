/*
 * Displays one of the contact's sessions: its title, a time range with a date, a location line or
 * a spacer, and a single line of tags. In the constructor the view themes itself from an attribute
 * of the caller's theme, inflates its layout, and prepares both date formatters. The sessions
 * adapter then calls the setters on each bind.
 */
package com.allenex.eventicious.ui.attendees.details.info;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import com.allenex.eventicious.db.entities.LocationEntity;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.allenex.eventicious.ui.common.view.TagsView;
import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemInfo;
import com.allenex.eventicious.ui.model.schedule.tags.items.TagVisibility;
import com.allenex.eventicious.utils.TimeFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ooo.shpyu.R;

public class SessionView extends FrameLayout {

    private final DateFormat timeFormat;
    private final DateFormat dateFormat;

    private final TextView dateView;
    private final TextView titleView;
    private final TextView locationView;
    private final TagsView tagsView;
    private final Space locationSpace;

    public SessionView(Context context) {
        this(context, null);
    }

    public SessionView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SessionView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Wraps the context with the theme found at contactDetailsSessionTheme, so the inflated
        // children pick up that style.
        super(new ContextThemeWrapper(context,
                ThemeUtils.getThemeResId(context, R.attr.contactDetailsSessionTheme)),
                attrs, defStyleAttr);

        // Full width and wrap-content height, so the row spans the list when placed in its holder.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        inflate(getContext(), R.layout.v_contact_session, this);

        // Both formatters use GMT, so times are printed without shifting them to the device's time
        // zone.
        final TimeZone tz = TimeZone.getTimeZone("GMT");

        timeFormat = new TimeFormat(context, R.string.dateformat_time_12h_am, R.string.dateformat_time_24h);
        timeFormat.setTimeZone(tz);

        // Uses the device's default locale for weekday and month names.
        dateFormat = new SimpleDateFormat(getContext().getString(R.string.dateformat_weekday_day_month), Locale.getDefault());
        dateFormat.setTimeZone(tz);

        dateView = findViewById(R.id.contact_session_date);
        titleView = findViewById(R.id.contact_session_title);
        locationView = findViewById(R.id.contact_session_location);
        tagsView = findViewById(R.id.contact_session_tags);
        locationSpace = findViewById(R.id.contact_session_tags_space);

        // Only tags marked visible in the schedule appear, kept to a single line.
        tagsView.setVisibilityProvider((tag) -> isVisibleInSchedule(tag));
        tagsView.setSingleLine(true);
    }

    private static boolean isVisibleInSchedule(final TagItemInfo tag) {
        return tag.getVisibility() == TagVisibility.VISIBLE_IN_SCHEDULE;
    }

    public void setTitle(final String title) {
        titleView.setText(title);
    }

    public void setDates(final Date start, final Date end) {
        // The output is the start time, a dash, the end time, then the start's date. The end's
        // date is not shown, so a session that ends on a later day still shows only its start day.
        dateView.setText(
                String.format("%s - %s %s",
                        timeFormat.format(start), timeFormat.format(end), dateFormat.format(start)));
    }

    public void setLocation(final LocationEntity location) {
        // Exactly one of the location text and the spacer is visible: null hides the text and
        // shows the spacer.
        if (location != null) {
            locationView.setVisibility(VISIBLE);
            locationSpace.setVisibility(GONE);
            locationView.setText(location.getTitle());
        } else {
            locationSpace.setVisibility(VISIBLE);
            locationView.setVisibility(GONE);
        }
    }

    public void setTags(final List<TagItemInfo> tags) {
        tagsView.setTags(tags);
    }
}
