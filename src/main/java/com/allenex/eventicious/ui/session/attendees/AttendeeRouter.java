/*
 * Handles attendee taps from AttendeeAdapter: it logs the opened speaker to analytics, then
 * navigates to the contact details screen.
 */
package com.allenex.eventicious.ui.session.attendees;

import android.content.Context;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.session.attendees.AttendeeAdapter.AttendeeActions;
import com.allenex.eventicious.ui.session.attendees.AttendeeAdapter.AttendeeItem;

import flow.Flow;

final class AttendeeRouter implements AttendeeActions {

    private final Context context;

    AttendeeRouter(Context context) {
        this.context = context;
    }

    @Override
    public void onAttendeeClick(AttendeeItem item) {
        // The joined name serves both as the analytics label and as the title passed into
        // ContactKey, so both receive the same string.
        final String fullName = AttendeeNames.joinName(item.name, item.company);

        App.getApp(context)
                .getAppComponent()
                .getAnalytics()
                .onSpeakerOpened(fullName);

        // Sets a ContactKey marked with the SPEAKER source as the new Flow destination, carrying
        // the session and event ids.
        Flow.get(context)
                .set(new ContactKey(
                        item.sessionId, item.eventId, fullName, ContactKey.Source.SPEAKER
                ));
    }
}
