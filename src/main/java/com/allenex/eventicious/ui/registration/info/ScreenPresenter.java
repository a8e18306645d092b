/*
 * Extends the base registration presenter with a stream of the customized registration texts for
 * the current event, read from the controller's state stream.
 */
package com.allenex.eventicious.ui.registration.info;

import com.allenex.eventicious.api.model.event.EventStrings;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.registration.base.BaseRegistrationPresenter;

import io.reactivex.Observable;

/**
 * An implementation of the {@link ScreenContracts.Presenter} for the registration screen.
 */

final class ScreenPresenter extends BaseRegistrationPresenter
    implements ScreenContracts.Presenter {

    ScreenPresenter(
        final EventContracts.EventController dataSource, final AuthComponent.RegistrationStore authManager,
        final Analytics tracker
    ) {
        super(dataSource, authManager, tracker);
    }

    @Override
    public Observable<EventStrings.RegistrationInfo> getRegistrationInfo() {
        // switchMap follows only the strings stream of the latest state and drops the previous one
        // when a new state arrives; each strings value is then mapped to its registration info.
        return dataSource
            .observeState()
            .switchMap(EventContracts.EventState::getStrings)
            .map(EventStrings::getRegistrationInfo);
    }
}
