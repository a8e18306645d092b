package com.allenex.eventicious.services.app;

import com.allenex.eventicious.services.event.EventContracts;

import io.reactivex.Observable;

/**
 * The favorites' reminders follow the stored favorites while an event is selected, and are dropped
 * when the user leaves the events.
 */
public final class EventSyncSignal implements AppApi.SyncSignal {

    private final EventContracts.EventController controller;

    public EventSyncSignal(final EventContracts.EventController controller) {
        this.controller = controller;
    }

    @Override
    public Observable<Boolean> getSignal() {
        return controller.observeState()
                .map(state -> state.getId() != -1L);
    }
}
