/*
 * Opens an attendee's contact screen when a list row is clicked, by setting a new ContactKey on
 * the Flow found from the stored context.
 */
package com.allenex.eventicious.ui.attendees.list.common;

import android.content.Context;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.attendees.details.ContactKey;

import flow.Flow;

public final class ContactNavigator implements AttendeeListContract.ItemClickListener {

    private final Context context;
    private final ContactKey.Source source;

    public ContactNavigator(Context context, ContactKey.Source source) {
        this.context = context;
        this.source = source;
    }

    @Override
    public void onItemClick(EventDao.AttendeeDao.AttendeeRow item) {
        // The key carries the row's event id and attendee id, the joined first and last name, and
        // the source given at construction.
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
