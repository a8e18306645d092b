/*
 * Turns dates into day bounds and range or relative-time text. The day bounds, today's-date
 * search, range formatting and epoch day count all work in GMT. startOfDay, endOfDay and
 * formatRange share one Calendar per thread, and each resets it with setTime before reading it.
 * formatRelative instead uses two static Time objects, which it guards with a class-wide lock. The
 * two nested holder classes carry the caller-supplied patterns and formats that pick the output
 * text.
 */
package com.allenex.eventicious.utils;

import android.support.annotation.Nullable;
import android.text.format.Time;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers.
 */
public final class DateUtils2 {

	/**
	 * Each thread gets its own GMT Calendar, so concurrent callers never mutate a shared instance;
	 * every user calls setTime first, so leftover fields from an earlier call don't matter.
	 */
	private static final ThreadLocal<Calendar> utcCalendar = new ThreadLocal<Calendar>() {
		@Override
		protected Calendar initialValue() {
			return createGmtCalendar();
		}

		protected Calendar createGmtCalendar() {
			final Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
			return calendar;
		}
	};

	private DateUtils2() {
	}

	/**
	 * Truncates to 00:00:00.000 of the GMT calendar day, for example 14:30 GMT becomes 00:00 GMT
	 * of the same day.
	 */
	public static Date startOfDay(final Date date) {
		final Calendar cal = utcCalendar.get();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * Moves to 23:59:59 with milliseconds set to zero on the same GMT day.
	 */
	public static Date endOfDay(final Date date) {
		final Calendar cal = utcCalendar.get();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * The equality checks make both bounds count, because isBetween excludes them.
	 */
	public static boolean isInclusivelyBetween(final Date d, final Date start, final Date end) {
		return d.equals(start) || d.equals(end) || isBetween(d, start, end);
	}

	public static boolean isBetween(final Date d, final Date start, final Date end) {
		return d.after(start) && d.before(end);
	}

	/**
	 * Returns the first date, in list order, that falls within today's GMT day bounds, or null
	 * when none does, including for an empty list.
	 */
	public static Date findCurrent(final List<Date> dates) {
		final Date now = new Date();

		final Date start = startOfDay(now);
		final Date end = endOfDay(now);

		for (final Date date : dates) {
			if (isInclusivelyBetween(date, start, end)) {
				return date;
			}
		}

		return null;
	}

	/**
	 * The default locale supplies month and day names, while the GMT zone keeps the text in line
	 * with the GMT day arithmetic above.
	 */
	public static DateFormat createGmtFormat(final String pattern) {
		final SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return simpleDateFormat;
	}

	public static int currentDay() {
		// Integer division gives whole UTC days since the epoch, for example two days plus 1 ms
		// gives 2.
		return (int) (System.currentTimeMillis() / TimeUnit.DAYS.toMillis(1));
	}

	@Nullable
	public static CharSequence formatRange(final DateRangeFormats dateRangeFormats, final Date start, final Date end) {
		// If either end is missing, it returns null before the shared calendar is touched.
		if (start == null || end == null) {
			return null;
		}

		// The GMT calendar fields only choose the branch, and the caller's formats produce the
		// text.
		final Calendar calendar = utcCalendar.get();

		calendar.setTime(start);
		final int startMonth = calendar.get(Calendar.MONTH);
		final int startDay = calendar.get(Calendar.DAY_OF_MONTH);
		final int startYear = calendar.get(Calendar.YEAR);

		calendar.setTime(end);
		final int endMonth = calendar.get(Calendar.MONTH);
		final int endDay = calendar.get(Calendar.DAY_OF_MONTH);
		final int endYear = calendar.get(Calendar.YEAR);

		// Same calendar day: singleDayPattern gets day, month and year in that order.
		if (startDay == endDay && startMonth == endMonth && startYear == endYear) {
			final String day = dateRangeFormats.dayFormat.format(end);
			final String month = dateRangeFormats.monthFormat.format(end);
			final String year = dateRangeFormats.yearFormat.format(end);

			return String.format(dateRangeFormats.singleDayPattern, day, month, year);
		}

		// Same month and year: sameMonthPattern gets start day, end day, month and year.
		if (startMonth == endMonth && startYear == endYear) {
			final String startDayFormatted = dateRangeFormats.dayFormat.format(start);
			final String endDayFormatted = dateRangeFormats.dayFormat.format(end);
			final String month = dateRangeFormats.monthFormat.format(end);
			final String year = dateRangeFormats.yearFormat.format(end);

			return String.format(dateRangeFormats.sameMonthPattern, startDayFormatted, endDayFormatted, month, year);
		}

		// Ends in different months or years land here, for example 30 Dec to 2 Jan. Only the end's
		// year is passed to crossMonthPattern, after both days and months.
		final String startDayFormatted = dateRangeFormats.dayFormat.format(start);
		final String startMonthFormatted = dateRangeFormats.monthFormat.format(start);
		final String endDayFormatted = dateRangeFormats.dayFormat.format(end);
		final String endMonthFormatted = dateRangeFormats.monthFormat.format(end);
		final String year = dateRangeFormats.yearFormat.format(end);

		return String.format(dateRangeFormats.crossMonthPattern, startDayFormatted, startMonthFormatted, endDayFormatted, endMonthFormatted, year);
	}

	@Nullable
	public static CharSequence formatRelative(final RelativeTimeFormats relativeTimeFormats, final Date date) {
		final long timeMillis = date.getTime();
		final long now = System.currentTimeMillis();

		// The absolute value treats past and future dates alike.
		final long diff = Math.abs(now - timeMillis);

		// The lock serialises lazy creation and mutation of the two static Time objects.
		synchronized (DateUtils2.class) {
			if (currentTime == null) {
				currentTime = new Time();
			}
			if (otherTime == null) {
				otherTime = new Time();
			}

			currentTime.set(now);
			otherTime.set(timeMillis);

			// A gap under 24 hours only counts as the same day when the weekdays match. For
			// example, 23:00 and 01:00 the next morning are 2 hours apart but fall to the recent
			// format.
			if (diff < dayMillis && currentTime.weekDay == otherTime.weekDay) {
				return relativeTimeFormats.sameDayFormat.format(date);
			}
			// A gap under 48 hours, such as 30 hours, uses the recent format.
			if (diff < dayMillis * 2) {
				return relativeTimeFormats.recentFormat.format(date);
			}
			// Older dates are split only by year, so an old date in the current year gets the
			// default format.
			if (currentTime.year != otherTime.year) {
				return relativeTimeFormats.otherYearFormat.format(date);
			}
			return relativeTimeFormats.defaultFormat.format(date);
		}
	}

	/**
	 * These scratch objects are reused across calls and read or written only inside the lock in
	 * formatRelative.
	 */
	private static Time currentTime;
	private static Time otherTime;

	/**
	 * The fields are package-private and read directly by formatRange. Each pattern receives its
	 * arguments in the fixed order noted there.
	 */
	public static class DateRangeFormats {
		final String singleDayPattern;
		final String sameMonthPattern;
		final String crossMonthPattern;
		final Format dayFormat;
		final Format monthFormat;
		final Format yearFormat;

		public DateRangeFormats(final String singleDayPattern, final String sameMonthPattern,
			final String crossMonthPattern,
			final Format dayFormat, final Format monthFormat, final Format yearFormat) {
			this.singleDayPattern = singleDayPattern;
			this.sameMonthPattern = sameMonthPattern;
			this.crossMonthPattern = crossMonthPattern;
			this.dayFormat = dayFormat;
			this.monthFormat = monthFormat;
			this.yearFormat = yearFormat;
		}
	}

	/**
	 * formatRelative picks one of these by the distance between the date and now.
	 */
	public static class RelativeTimeFormats {
		final Format sameDayFormat;
		final Format recentFormat;
		final Format defaultFormat;
		final Format otherYearFormat;

		public RelativeTimeFormats(final Format sameDayFormat, final Format recentFormat,
			final Format defaultFormat,
			final Format otherYearFormat) {
			this.sameDayFormat = sameDayFormat;
			this.recentFormat = recentFormat;
			this.defaultFormat = defaultFormat;
			this.otherYearFormat = otherYearFormat;
		}
	}

	/**
	 * One day in milliseconds is the unit for formatRelative's 24-hour and 48-hour limits.
	 */
	private static final long dayMillis = TimeUnit.DAYS.toMillis(1);
}
