/*
 * Opens an event by looking up the Flow navigator from the held context and setting an EventKey
 * built from the event's id.
 */
package com.allenex.eventicious.ui.events.list;

import android.content.Context;

import com.allenex.eventicious.ui.events.details.EventKey;
import com.allenex.eventicious.ui.model.events.EventItem;

import flow.Flow;

final class EventRouter implements EventsContract.EventOpener
{
    private final Context context;

    EventRouter(Context context) {
        this.context = context;
    }

    @Override
    public void openEvent(EventItem event)
    {
        final Flow flow = Flow.get(context);
        flow.set(new EventKey(event.getId()));
    }
}
