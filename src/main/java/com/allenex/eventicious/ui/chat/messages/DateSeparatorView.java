package com.allenex.eventicious.ui.chat.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.allenex.eventicious.utils.DateUtils2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ooo.shpyu.R;

final class DateSeparatorView extends FrameLayout {

    private final TextView dateText;
    private final DateUtils2.RelativeTimeFormats dateFormatter;

    public DateSeparatorView(Context context) {
        this(context, null);
    }

    public DateSeparatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateSeparatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        inflate(getContext(), R.layout.i_chat_date_separator, this);
        dateText = (TextView) findViewById(R.id.chat_date_separator_text);

        dateFormatter = new DateUtils2.RelativeTimeFormats(
                new SimpleDateFormat(
                        String.format("'%s'", getResources().getString(R.string.chat_today)), Locale.getDefault()),
                new SimpleDateFormat(
                        String.format("'%s'", getResources().getString(R.string.chat_yesterday)), Locale.getDefault()),
                new SimpleDateFormat(getResources().getString(R.string.dateformat_day_month), Locale.getDefault()),
                new SimpleDateFormat(getResources().getString(R.string.dateformat_date), Locale.getDefault()));
    }

    public void setDate(Date date) {
        dateText.setText(DateUtils2.formatRelative(dateFormatter, date));
    }

}
