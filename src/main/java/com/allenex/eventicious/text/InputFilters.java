package com.allenex.eventicious.text;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import java.util.Locale;

/**
 * Input filters for codes typed on any keyboard.
 */
public final class InputFilters {

    private InputFilters() {
    }

    /**
     * Keeps the digits of any script, written as ASCII digits, so a PIN typed with the locale's own
     * digits reads the same; letters and whitespace pass only when allowed.
     */
    public static InputFilter forLocale(final Locale locale, final boolean allowLetters, final boolean allowWhitespace) {
        return (source, start, end, dest, dstart, dend) -> {
            final SpannableStringBuilder filtered = new SpannableStringBuilder();
            for (int i = start; i < end; i++) {
                final char c = source.charAt(i);
                if (Character.isDigit(c)) {
                    filtered.append(Character.forDigit(Character.digit(c, 10), 10));
                } else if (allowLetters && Character.isLetter(c)) {
                    filtered.append(String.valueOf(c).toUpperCase(locale));
                } else if (allowWhitespace && Character.isWhitespace(c)) {
                    filtered.append(c);
                }
            }
            // null keeps the source as it is
            return filtered.toString().contentEquals(source.subSequence(start, end)) ? null : filtered;
        };
    }
}
