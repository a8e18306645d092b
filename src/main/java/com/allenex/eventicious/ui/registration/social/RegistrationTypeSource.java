/*
 * Tells the social sign-in screen which registration types the current event allows, and reports
 * social login starts to analytics. observeRegistrationTypes follows the event controller's state
 * stream. It selects components with EventComponents.ComponentSelector using the ProfileHandler
 * check and maps each one to its set of registration types.
 */
package com.allenex.eventicious.ui.registration.social;

import com.allenex.eventicious.api.model.event.ProfileComponent;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.ProfileHandler;

import io.reactivex.Observable;

import java.util.EnumSet;

public final class RegistrationTypeSource implements SocialAuthContract.ProfileSource {

    private final EventContracts.EventController authService;
    private final Analytics sessionService;

    public RegistrationTypeSource(final EventContracts.EventController authService, final Analytics sessionService) {
        this.authService = authService;
        this.sessionService = sessionService;
    }

    @Override
    public Observable<EnumSet<ProfileComponent.RegistrationType>> observeRegistrationTypes() {
        return authService.observeState()
                .compose(EventComponents.ComponentSelector.create(RegistrationTypeSource::isProfileHandler))
                .cast(ProfileHandler.class)
                .map(ProfileHandler::getRegistrationTypes);
    }

    private static boolean isProfileHandler(final BaseComponentHandler h) {
        return h instanceof ProfileHandler;
    }

    @Override
    public void startFacebookAuth() {
        // Only records the analytics event; the presenter starts the actual login separately
        // through the authenticator.
        sessionService.trackFacebookAuth();
    }

    @Override
    public void startVkontakteAuth() {
        sessionService.trackVkontakteAuth();
    }
}
