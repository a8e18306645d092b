/*
 * Logout work for the hide-profile screen: it asks the profile API to clear the server session,
 * then clears local auth for the current event. If the API call fails as unauthorized, the local
 * clear still runs; any other error is passed on unchanged. The local step reads the event id from
 * the event controller and runs the auth logout on the injected scheduler.
 */
package com.allenex.eventicious.ui.profile.hide;

import com.allenex.eventicious.api.ProfileService;
import com.allenex.eventicious.api.exception.ApiErrorsKt;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventContracts;

import io.reactivex.Completable;
import io.reactivex.functions.Function;
import io.reactivex.CompletableSource;
import io.reactivex.Scheduler;

final class HideProfileInteractor implements HideProfileContract.Interactor
{
    private final ProfileService api;
    private final EventContracts.EventController session;
    private final AuthComponent.AuthService authService;
    private final Scheduler scheduler;
    private final Analytics analytics;

    HideProfileInteractor(ProfileService api, EventContracts.EventController session, AuthComponent.AuthService authService,
                          Scheduler scheduler, Analytics analytics)
    {
        this.api = api;
        this.session = session;
        this.authService = authService;
        this.scheduler = scheduler;
        this.analytics = analytics;
    }

    @Override
    public Completable logout()
    {
        return api.clearSession()
                .andThen(clearSession())
                .onErrorResumeNext((Function<Throwable, CompletableSource>) t -> handleError(t));
    }

    private CompletableSource handleError(Throwable t)
    {
        if (ApiErrorsKt.isUnauthorized(t))
        {
            return clearSession();
        }
        else
        {
            // Other failures, network errors among them, reach the presenter, which picks the
            // message from the error type.
            return Completable.error(t);
        }
    }

    @Override
    public Analytics getAnalytics()
    {
        return analytics;
    }

    private Completable clearSession()
    {
        // Each emitted event state triggers authService.logout with its id; the Completable
        // finishes only once the event stream completes and every logout has finished.
        return session.observe()
                .map(EventContracts.EventState::getId)
                .flatMapCompletable(authService::logout)
                .subscribeOn(scheduler);
    }
}
