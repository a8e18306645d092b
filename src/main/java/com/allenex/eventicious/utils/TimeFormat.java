package com.allenex.eventicious.utils;

import android.content.Context;
import android.support.annotation.StringRes;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A class that produces 24 or 12-hour formatted time according to the system settings.
 */
public final class TimeFormat extends DateFormat {

	/**
	 * Both delegates are built once; the choice between them is made on every call.
	 */
	private final DateFormat format24;
	private final DateFormat format12;

	private final Context context;

	/**
	 * Class's constructor.
	 *
	 * @param context The application's context.
	 * @param format12ResId Resource ID for the time format in 12-hour representation.
	 * @param format24ResId Resource ID for the time format in 24-hour representation.
	 */
	@SuppressWarnings("WeakerAccess")
	public TimeFormat(final Context context, @StringRes final int format12ResId, @StringRes final int format24ResId) {
		// Gives the inherited calendar field a value, which base DateFormat methods such as
		// getTimeZone read.
		setCalendar(Calendar.getInstance());

		this.context = context;

		// Patterns come from resources and use the default locale at construction time.
		format12 = new SimpleDateFormat(context.getResources().getString(format12ResId), Locale.getDefault());
		format24 = new SimpleDateFormat(context.getResources().getString(format24ResId), Locale.getDefault());
	}

	/**
	 * Selects the time format according to the system settings.
	 *
	 * @return A date format for time.
	 */
	private DateFormat selectFormat() {
		// Reads the system 12/24-hour setting on each call, so a change applies without recreating
		// this object.
		return android.text.format.DateFormat.is24HourFormat(context) ? format24 : format12;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public StringBuffer format(final Date date, final StringBuffer toAppendTo, final FieldPosition fieldPosition) {
		return selectFormat().format(date, toAppendTo, fieldPosition);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Date parse(final String source, final ParsePosition pos) {
		return selectFormat().parse(source, pos);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTimeZone(final TimeZone zone) {
		// The zone is set on both delegates so it survives a later switch between 12 and 24 hours.
		format12.setTimeZone(zone);
		format24.setTimeZone(zone);
		super.setTimeZone(zone);
	}

}
