/*
 * Common presenter logic for registration screens. It exposes the analytics tracker and derives
 * the current event profile from the event controller's state stream. That profile becomes a
 * registration-open flag. It also records a skipped registration for the current event id through
 * the registration store.
 */
package com.allenex.eventicious.ui.registration.base;

import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.ProfileHandler;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * Base registration presenter class.
 */

public abstract class BaseRegistrationPresenter implements RegistrationContracts.Presenter {

    protected final EventContracts.EventController dataSource;
    private final AuthComponent.RegistrationStore authManager;
    private final Analytics tracker;

    protected BaseRegistrationPresenter(
        final EventContracts.EventController dataSource, final AuthComponent.RegistrationStore authManager,
        final Analytics tracker
    ) {
        this.dataSource = dataSource;
        this.authManager = authManager;
        this.tracker = tracker;
    }

    @Override
    public Analytics getTracker() {
        return tracker;
    }

    @Override
    public Maybe<ProfileHandler> getEvent() {
        // The state stream is turned into a Maybe of the profile by
        // EventComponents.PrimaryComponentSource.
        return dataSource
            .observeState()
            .to(EventComponents.PrimaryComponentSource.create());
    }

    @Override
    public Single<Boolean> isRegistrationOpen() {
        // If the Maybe completes without a profile, toSingle(true) reports registration as open.
        return getEvent()
            .map(BaseRegistrationPresenter::isOpen)
            .toSingle(true);
    }

    private static Boolean isOpen(final ProfileHandler profile) {
        // Registration counts as open exactly while the profile is not visible.
        return !profile.isProfileVisible();
    }

    @Override
    public final Completable initSession() {
        // Each emitted state's id is passed to skipRegistration; flatMapCompletable completes only
        // after the source completes and every inner completable has finished.
        return dataSource
            .observe()
            .map(EventContracts.EventState::getId)
            .flatMapCompletable(authManager::skipRegistration);
    }
}
