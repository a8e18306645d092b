/*
 * Carries out the web screen's navigation requests through Flow history, the app's navigation
 * service and system intents, all using the context it was built with.
 */
package com.allenex.eventicious.ui.web;

import android.content.Context;

import com.allenex.eventicious.db.entities.Attendee;
import com.allenex.eventicious.services.intents.SystemIntents;
import com.allenex.eventicious.ui.AppServices;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.web.resource.WebResources;

import flow.Flow;

final class WebNavigator implements WebContract.Navigator {

    private final Context context;

    WebNavigator(final Context context) {
        this.context = context;
    }

    @Override
    public void close() {
        AppServices.get(context).getNavigation().goBack(false);
    }

    @Override
    public void openMenu() {
        MenuKey.goBack(Flow.get(context));
    }

    @Override
    public void openAttendee(final Attendee attendee) {
        // Sets the contact screen for the attendee in Flow, keyed by its event id and id, with its
        // full name and the attendee source.
        Flow.get(context)
                .set(new ContactKey(attendee.getEventId(),
                        attendee.getId(),
                        AttendeeNames.fullName(attendee),
                        ContactKey.Source.ATTENDEE));
    }

    @Override
    public void openLink(final String url) {
        SystemIntents.openUrl(context, url);
    }

    @Override
    public void openPage(final String title, final String url) {
        // Pushes a new web screen in the content environment; the two-argument constructor gives
        // it the PDF link handler.
        final WebScreen screen = new WebScreen(
                WebResources.createLink(title, url),
                WebEnvironment.CONTENT
        );
        Flow.get(context).set(screen);
    }
}
