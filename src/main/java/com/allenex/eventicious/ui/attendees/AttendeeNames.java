/*
 * Builds display strings for attendees and profiles. joinName merges first and last name while
 * tolerating empty or null parts, and fullName and spannableName build on it. spannableName then
 * marks the last-name part of the joined text with a span the caller supplies. getDisplayName
 * chooses between a profile's public name and its plain name.
 */
package com.allenex.eventicious.ui.attendees;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.db.entities.ProfileEntity;

public final class AttendeeNames {

    /**
     * A null attendee gives an empty string, never null.
     */
    public static String fullName(@Nullable Attendee attendee) {
        return attendee != null ? joinName(attendee.getFirstName(), attendee.getLastName()) : "";
    }

    /**
     * TextUtils.isEmpty treats null as empty, so the result is never null. Both parts present
     * gives "Ann Lee". A missing first name gives the last name, or "" when it is null. A missing
     * last name with a first name present gives the first name.
     */
    public static String joinName(String first, String last) {
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(last)) {
            if (TextUtils.isEmpty(first)) {
                return last != null ? last : "";
            } else if (TextUtils.isEmpty(last)) {
                return first;
            } else {
                return "";
            }
        } else {
            return String.format("%s %s", first, last);
        }
    }

    public static CharSequence spannableName(Object span, String first, String last) {
        // The span range is computed from this joined text, so it stays aligned with what joinName
        // produced.
        final String fullName = joinName(first, last);
        final SpannableString spannableName = new SpannableString(fullName);

        applySpan(spannableName, span, first, last);

        return spannableName;
    }

    /**
     * Below Lollipop the string is returned with no span. With a last name, the span covers the
     * last name at the end of the string: "Ann Lee" spans 4..7. Without one, the span covers the
     * whole string.
     */
    private static void applySpan(SpannableString string, Object span, String first, String last) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final String nameString = string.toString();

            if (!TextUtils.isEmpty(last)) {
                final int start = nameString.length() - last.length();
                string.setSpan(span, start, nameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                string.setSpan(span, 0, nameString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    @NonNull
    public static String getDisplayName(@NonNull ProfileEntity profileEntity) {
        // Only a null public name falls back to getName; an empty public name is returned as is.
        final String publicName = profileEntity.getPublicName();
        return publicName != null ? publicName : profileEntity.getName();
    }
}
