/*
 * A text view that shows the day of a session header; the sessions adapter's header delegate
 * creates it and passes each header's date to setDate, which formats it with a formatter the view
 * builds once.
 */
package com.allenex.eventicious.ui.schedule.sessions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.text.DateFormat;
import java.util.Date;

import com.allenex.eventicious.utils.DateUtils2;

import ooo.shpyu.R;

/**
 * Презентация для отображения дня сессии в заголовке.
 */
final class DayHeaderView extends AppCompatTextView {

    /**
     * Built when the view is constructed, from the day-month pattern resource through DateUtils2,
     * so each header view holds its own formatter and setDate reuses it on every rebind.
     */
    private final DateFormat dateFormat = DateUtils2.createGmtFormat(getContext().getString(R.string.dateformat_day_month));

    public DayHeaderView(final Context context) {
        this(context, null);
    }

    public DayHeaderView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.headerStyle);
    }

    public DayHeaderView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Отображает день.
     */
    public void setDate(@NonNull final Date date) {
        final String dayText = dateFormat.format(date);
        setText(dayText);
    }
}
