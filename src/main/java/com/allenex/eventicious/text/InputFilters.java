package com.allenex.eventicious.text;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import java.util.Locale;

/**
 * Input filters of the app's text fields.
 */
public final class InputFilters {

	private InputFilters() {
	}

	/**
	 * Keeps digits, written as ASCII digits whatever the script they are typed in; letters only
	 * when allowed, in the locale's upper case; spaces only when allowed. Everything else is
	 * dropped.
	 */
	public static InputFilter forLocale(final Locale locale, final boolean allowLetters, final boolean allowSpaces) {
		return (source, start, end, dest, dstart, dend) -> {
			final SpannableStringBuilder kept = new SpannableStringBuilder();
			boolean changed = false;

			for (int i = start; i < end; i++) {
				final char c = source.charAt(i);
				final String replacement;

				if (Character.isDigit(c)) {
					replacement = String.valueOf((char) ('0' + Character.digit(c, 10)));
				} else if (allowLetters && Character.isLetter(c)) {
					replacement = String.valueOf(c).toUpperCase(locale);
				} else if (allowSpaces && Character.isSpaceChar(c)) {
					replacement = " ";
				} else {
					replacement = "";
				}

				changed |= !replacement.equals(String.valueOf(c));
				kept.append(replacement);
			}

			// null keeps the source as typed, spans included
			return changed ? kept : null;
		};
	}
}
