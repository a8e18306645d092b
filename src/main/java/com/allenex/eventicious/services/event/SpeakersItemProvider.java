/*
 * Opens the contact list in speaker mode, keyed by this component's tag; unlike the other
 * providers shown, it never returns null.
 */
package com.allenex.eventicious.services.event;

import com.allenex.eventicious.api.model.event.SpeakersComponent;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.attendees.list.ContactListScreen;
import com.allenex.eventicious.ui.common.ViewCreator;

public final class SpeakersItemProvider extends BaseComponentHandler<SpeakersComponent> {

    public SpeakersItemProvider(final long componentId, final SpeakersComponent component) {

        super(componentId, component);
    }

    @Override
    public ViewCreator createScreen() {

        return new ContactListScreen(getTag(), ContactKey.Source.SPEAKER);
    }

}
