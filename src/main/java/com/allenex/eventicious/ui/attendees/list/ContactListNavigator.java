/*
 * Tab router for the contact list; reset moves the Flow from the router's context to the attendee
 * search screen. The search screen gets this list's ViewCreator and contact source, so it can
 * build the list view again.
 */
package com.allenex.eventicious.ui.attendees.list;

import android.content.Context;

import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.attendees.list.search.AttendeesSearchScreen;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.pager.FlowTabsRouter;

import flow.Flow;

final class ContactListNavigator extends FlowTabsRouter {

    private final ViewCreator screen;
    private final ContactKey.Source source;

    ContactListNavigator(Context context, ViewCreator screen, ContactKey.Source source) {
        super(context);
        this.screen = screen;
        this.source = source;
    }

    @Override
    public void reset() {
        Flow.get(context).set(new AttendeesSearchScreen(screen, source));
    }
}
