/*
 * Navigates from an attendee row to its contact screen by setting a new ContactKey on the Flow
 * found for the router's context.
 */
package com.allenex.eventicious.ui.attendees.list.search;

import android.content.Context;

import com.allenex.eventicious.db.EventDao.AttendeeDao.AttendeeRow;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.search.BaseRouter;

import flow.Flow;

final class ContactOpener extends BaseRouter {
    private final ContactKey.Source source;

    ContactOpener(Context context, ContactKey.Source source) {
        super(context);
        this.source = source;
    }

    @Override
    public void openItem(AttendeeRow item) {
        // The key carries the row's event id and id, the first and last name joined by
        // AttendeeNames.joinName, and the source this opener was built with.
        Flow.get(context).set(
                new ContactKey(
                        item.getEventId(),
                        item.getId(),
                        AttendeeNames.joinName(item.getFirstName(), item.getLastName()),
                        source
                )
        );
    }
}
