/*
 * Maps an attendees component to the contact list screen, using the component uuid as the tag and
 * choosing the attendee source of contacts; it keeps the default badge source, so its counter
 * stays at zero.
 */
package com.allenex.eventicious.services.event;

import com.allenex.eventicious.api.model.event.AttendeesComponent;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.attendees.list.ContactListScreen;
import com.allenex.eventicious.ui.common.ViewCreator;

public final class AttendeesHandler extends BaseComponentHandler<AttendeesComponent> {

    public AttendeesHandler(long componentId, AttendeesComponent component) {
        super(componentId, component);
    }

    @Override
    public ViewCreator createScreen() {
        return new ContactListScreen(getTag(), ContactKey.Source.ATTENDEE);
    }
}
