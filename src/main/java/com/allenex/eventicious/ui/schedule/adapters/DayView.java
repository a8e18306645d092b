/*
 * Displays one schedule day as two labels from its layout: the day-of-month digit, and either a
 * weekday name or a month name. setDate stores the date and fills the digit label. setShortName
 * and setMonthName both read that stored date, so callers must set the date first.
 */
package com.allenex.eventicious.ui.schedule.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.eventicious.utils.DateUtils2;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ooo.shpyu.R;

import static com.allenex.eventicious.ui.common.util.ThemeUtils.resolveAttribute;

/**
 * A view showing a schedule day.
 */
final class DayView extends LinearLayout {

  private final DateFormat dayNameFormat = DateUtils2.createGmtFormat("EEEE");

  private final DateFormat shortDayNameFormat = DateUtils2.createGmtFormat("EE");

  private final DateFormat dayDigitFormat = DateUtils2.createGmtFormat("d");

  private final TextView digitView;

  private final TextView nameView;

  /**
   * Holds null until setDate runs, so neither name setter can be used before then.
   */
  private Date date;

  public DayView(final Context context) {
    this(context, null);
  }

  public DayView(final Context context, @Nullable final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DayView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    inflate(context, R.layout.i_schedule_day, this);

    setOrientation(LinearLayout.VERTICAL);
    // Fills the parent's width and wraps its content's height.
    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    setBackgroundResource(resolveAttribute(context, R.attr.selectableItemBackgroundBorderless));

    digitView = findViewById(R.id.day_digit);
    nameView = findViewById(R.id.day_name);
  }

  public void setDate(final Date date) {
    this.date = date;
    digitView.setText(dayDigitFormat.format(date));
  }

  public void setShortName(final boolean isShort) {
    // isShort picks the abbreviated weekday pattern over the full one, and the result is
    // upper-cased in the default locale.
    nameView.setText((isShort ? shortDayNameFormat : dayNameFormat).format(date)
        .toUpperCase());
  }

  public void setMonthName(final boolean isShort) {
    final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    cal.setTime(date);
    // The month comes from a GMT calendar, and its name comes from the default locale in long or
    // short form. Unlike setShortName, the result is not upper-cased.
    nameView.setText(cal.getDisplayName(Calendar.MONTH, isShort ? Calendar.SHORT : Calendar.LONG,
        Locale.getDefault()));
  }
}
