/*
 * Exposes the attendee id that a screen key refers to.
 */
package com.allenex.eventicious.ui.attendees.details;

public interface Identifiable {
    long getAttendeeId();
}
