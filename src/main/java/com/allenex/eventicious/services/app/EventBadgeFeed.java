package com.allenex.eventicious.services.app;

import com.allenex.eventicious.services.app.badge.BadgeCounter;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.EventContracts;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's badge: the sum of the badges of the selected event's components; empty while no event
 * is selected.
 */
public final class EventBadgeFeed implements AppApi.BadgeFeed {

    private final EventContracts.EventController controller;

    public EventBadgeFeed(final EventContracts.EventController controller) {
        this.controller = controller;
    }

    @Override
    public Observable<BadgeCounter> getBadges() {
        return controller.observeState()
                .switchMap(state -> state.getId() == -1L
                        ? Observable.just(BadgeCounter.of(0))
                        : state.getComponents().switchMap(EventBadgeFeed::sum))
                .distinctUntilChanged();
    }

    private static Observable<BadgeCounter> sum(final List<BaseComponentHandler> components) {
        if (components.isEmpty()) {
            return Observable.just(BadgeCounter.of(0));
        }

        final List<Observable<BadgeCounter>> badges = new ArrayList<>(components.size());
        for (final BaseComponentHandler component : components) {
            badges.add(component.getStateObservable());
        }

        return Observable.combineLatest(badges, values -> {
            int total = 0;
            for (final Object value : values) {
                if (value instanceof BadgeCounter.BadgeCount) {
                    total += ((BadgeCounter.BadgeCount) value).getValue();
                }
            }
            return BadgeCounter.of(total);
        });
    }
}
