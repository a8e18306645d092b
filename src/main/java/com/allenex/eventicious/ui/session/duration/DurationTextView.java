/*
 * Shows a session's date and time span as one line of text with a clock icon, filling its parent's
 * width. The constructor themes the view, applies the shared view styler and builds two formatters
 * fixed to GMT. setDuration then passes a start and end Date through them into one localized
 * string.
 */
package com.allenex.eventicious.ui.session.duration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.allenex.eventicious.utils.TimeFormat;
import com.brarotix.core.widget.CompatTextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.text.StringsKt;

import ooo.shpyu.R;

final class DurationTextView extends CompatTextView {

    private final DateFormat timeFormat;
    private final DateFormat dayMonthFormat;

    public DurationTextView(Context context) {
        this(context, null);
    }

    public DurationTextView(Context context, AttributeSet attrs) {
        // Uses the listItemStyle theme attribute as the default style, so instances created in
        // code pick up list-item styling.
        this(context, attrs, R.attr.listItemStyle);
    }

    public DurationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The super call gets a context wrapped in the theme that sessionDetailsInfoTheme resolves
        // to, so getResources and styled attributes read through that theme. The styler and
        // TimeFormat below still receive the unwrapped context.
        super(new ContextThemeWrapper(context, ThemeUtils.resolveResourceId(context, R.attr.sessionDetailsInfoTheme)), attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_clock_24, 0, 0, 0);

        App.getApp(context)
                .getAppComponent()
                .getViewStyler()
                .apply(this, attrs, defStyleAttr, 0);

        timeFormat = new TimeFormat(context, R.string.dateformat_time_12h_am, R.string.dateformat_time_24h);
        dayMonthFormat = new SimpleDateFormat(getResources().getString(R.string.dateformat_day_month), Locale.getDefault());

        // Both formatters use GMT, so a Date prints by its UTC clock value rather than being
        // shifted into the device zone.
        final TimeZone tz = TimeZone.getTimeZone("GMT");
        timeFormat.setTimeZone(tz);
        dayMonthFormat.setTimeZone(tz);
    }

    public void setDuration(Date startDate, Date endDate) {
        // Only the start date supplies the day and month; the end date contributes just its time.
        // The first character of the formatted string is upper-cased.
        setText(StringsKt.capitalize(
                getResources().getString(
                        R.string.session_duration_format,
                        dayMonthFormat.format(startDate),
                        timeFormat.format(startDate),
                        timeFormat.format(endDate))));
    }

}
