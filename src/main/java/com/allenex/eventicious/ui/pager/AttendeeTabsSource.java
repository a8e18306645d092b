/*
 * Supplies the tabs presenter with the current user's event component: it observes the event
 * controller's state and composes it with a component selector whose predicate matches components
 * tagged with the given email.
 */
package com.allenex.eventicious.ui.pager;

import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;

import io.reactivex.Observable;

import java.util.Objects;

public class AttendeeTabsSource implements TabsContract.TabsSource {
    private final EventContracts.EventController repository;
    private final String ownEmail;

    public AttendeeTabsSource(final EventContracts.EventController repository, final String ownEmail) {
        this.repository = repository;
        this.ownEmail = ownEmail;
    }

    @Override
    public Observable<BaseComponentHandler> observeAttendees() {
        return repository.observeState().compose(EventComponents.ComponentSelector.create(this::isOwnAttendee));
    }

    /**
     * Objects.equals means a null ownEmail matches a component whose tag is null.
     */
    private boolean isOwnAttendee(final BaseComponentHandler component) {
        return Objects.equals(component.getTag(), ownEmail);
    }

}
