/*
 * Implements the image-click callback by setting the Flow history, found from the stored context,
 * to a contact key for the given event, attendee and name, marked with the attendee source.
 */
package com.allenex.eventicious.ui.session.questions;

import android.content.Context;

import com.allenex.eventicious.ui.attendees.details.ContactKey;

import flow.Flow;

final class ContactRouter implements QuestionsContract.ImageClickListener {

    private final Context context;

    ContactRouter(Context context) {
        this.context = context;
    }

    @Override
    public void onImageClick(long eventId, long attendeeId, String name) {
        Flow.get(context)
                .set(new ContactKey(eventId, attendeeId, name, ContactKey.Source.ATTENDEE));
    }
}
