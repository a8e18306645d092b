/*
 * Shows a session's start and end times as two stacked text lines. The constructor inflates a
 * fixed header layout into this vertical layout and builds a time formatter. setSession then
 * formats both dates and writes them into the two lines.
 */
package com.allenex.eventicious.ui.schedule.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.eventicious.ui.model.schedule.items.SessionItem;
import com.allenex.eventicious.utils.TimeFormat;

import java.text.DateFormat;
import java.util.TimeZone;

import ooo.shpyu.R;

public final class SessionTimeView extends LinearLayout {

    private final DateFormat timeFormat;

    private final TextView startTimeView;
    private final TextView endTimeView;

    /**
     * The shorter constructors pass a null attribute set and a zero style attribute down to the
     * full one.
     */
    public SessionTimeView(final Context context) {
        this(context, null);
    }

    public SessionTimeView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SessionTimeView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        inflate(context, R.layout.i_session_time_header, this);

        startTimeView = findViewById(R.id.session_start_time);
        endTimeView = findViewById(R.id.session_end_time);

        timeFormat = new TimeFormat(context, R.string.dateformat_time_12h, R.string.dateformat_time_24h);
        // GMT keeps the shown hours independent of the device's time zone, as in ReportView.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Both dates use the same pattern, picked from the two pattern resources given to TimeFormat.
     */
    public void setSession(final SessionItem sessionItem) {
        final String startTime = timeFormat.format(sessionItem.getStartDate());
        final String endTime = timeFormat.format(sessionItem.getEndDate());

        startTimeView.setText(startTime);
        endTimeView.setText(endTime);
    }
}
