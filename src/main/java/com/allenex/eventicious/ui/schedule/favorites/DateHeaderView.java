/*
 * A full-width, wrap-height text header that shows a date as weekday, day and month. It is used as
 * the sticky day header in the favorites schedule list. The app theme is applied to it when it is
 * built.
 */
package com.allenex.eventicious.ui.schedule.favorites;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.allenex.eventicious.App;
import com.allenex.eventicious.utils.DateUtils2;

import java.text.DateFormat;
import java.util.Date;

import ooo.shpyu.R;

final class DateHeaderView extends AppCompatTextView
{
    private final DateFormat dateFormat;

    public DateHeaderView(final Context context)
    {
        this(context, null);
    }

    public DateHeaderView(final Context context, final AttributeSet attrs)
    {
        // Falls back to the theme's headerStyle attribute, so headers built in code get the header
        // look.
        this(context, attrs, R.attr.headerStyle);
    }

    public DateHeaderView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
        // Theme settings are applied after the super constructor has set the view up, with the
        // same attrs and default style.
        App.getApp(getContext())
           .getAppComponent()
           .getThemes()
           .apply(this, attrs, defStyle, 0);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                   ViewGroup.LayoutParams.WRAP_CONTENT));

        // The formatter is built once per view from a string resource pattern, through
        // DateUtils2's GMT format helper.
        dateFormat =
            DateUtils2.createGmtFormat(getContext().getString(R.string.dateformat_weekday_day_month));
    }

    /**
     * The date must not be null; ScheduleAdapter passes the item's start date here.
     */
    public void setDate(final Date date)
    {
        setText(dateFormat.format(date));
    }
}
