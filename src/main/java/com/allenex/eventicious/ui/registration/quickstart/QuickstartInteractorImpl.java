/*
 * Supplies the quickstart screen's data and performs its quick login. It combines the current
 * event state from the event controller with a stored profile looked up by the screen's eventId.
 * getQuickstartInfo pairs the state id with that profile and asks the profile service for the
 * card's details. getPostAuthAction makes the same pairing but sends it to the auth service's
 * quick login. It then converts the returned profile into a post-auth action through the injected
 * transformer.
 */
package com.allenex.eventicious.ui.registration.quickstart;

import android.util.Pair;

import com.allenex.eventicious.api.ProfileService;
import com.allenex.eventicious.api.model.user.QuickstartInfo;
import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.ui.registration.base.BaseRegistrationPresenter;
import com.allenex.eventicious.ui.registration.common.PostAuth;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

final class QuickstartInteractorImpl extends BaseRegistrationPresenter implements QuickstartContract.QuickstartInteractor {

    private final EventDao.NotificationDao notificationDao;

    private final EventContracts.EventController eventController;

    private final AuthComponent.AuthService authService;

    private final ProfileService profileService;

    private final AuthComponent.CurrentUserStore currentUserStore;

    private final PostAuth.ActionTransformer actionTransformer;

    /**
     * Screen-level id given by QuickstartScreen. It is used for the DAO lookup and sent in the
     * info request, separately from the event state's own id.
     */
    private final long eventId;

    QuickstartInteractorImpl(final EventDao.NotificationDao notificationDao,
                             final AuthComponent.RegistrationStore registrationStore,
                             final EventContracts.EventController eventController,
                             final AuthComponent.AuthService authService,
                             final ProfileService profileService,
                             final AuthComponent.CurrentUserStore currentUserStore,
                             final Analytics tracker,
                             final PostAuth.ActionTransformer actionTransformer,
                             final long eventId) {
        // eventController, registrationStore and tracker go to the base class; eventController is
        // also kept here for the two lookups below.
        super(eventController, registrationStore, tracker);

        this.notificationDao = notificationDao;
        this.eventController = eventController;
        this.authService = authService;
        this.profileService = profileService;
        this.currentUserStore = currentUserStore;
        this.actionTransformer = actionTransformer;
        this.eventId = eventId;
    }

    @Override
    public Single<QuickstartInfo> getQuickstartInfo() {
        // No current event state, or no stored profile, leaves the chain empty. switchIfEmpty
        // turns that into an error, which reaches the presenter's load-error handler instead of
        // leaving a Maybe that completes with no value.
        return eventController.observe()
                .map(EventContracts.EventState::getId)
                .flatMap(id -> findProfilePair(id))
                .switchIfEmpty(Single.<Pair<Long, ProfileEntity>>error(new Exception("Current event was not found")))
                .flatMap(this::loadQuickstartInfo);
    }

    private static Pair<Long, ProfileEntity> toQuickstartPair(final Long id, final ProfileEntity profile) {
        return Pair.create(id, profile);
    }

    private Maybe<Pair<Long, ProfileEntity>> findProfilePair(final Long id) {
        // The id argument only labels the pair; the lookup itself always uses the screen's
        // eventId.
        return notificationDao.watchById(eventId)
                .map(profile -> toQuickstartPair(id, profile));
    }

    /**
     * The current user is the one of the profile's event. The request carries both the event-state
     * id and eventId.
     */
    private Single<QuickstartInfo> loadQuickstartInfo(final Pair<Long, ProfileEntity> pair) {
        return profileService.getQuickstartInfo(pair.first, eventId,
                currentUserStore.getCurrentUser(pair.second.getEventId()));
    }

    @Override
    public Single<PostAuth.Action> getPostAuthAction() {
        // Unlike getQuickstartInfo, toSingle makes an empty event state or missing profile fail
        // with NoSuchElementException rather than a custom message.
        return eventController.observe()
                .toSingle()
                .map(EventContracts.EventState::getId)
                .flatMap(id -> findPostAuthPair(id))
                .flatMap(this::postAuthAction)
                .compose(actionTransformer);
    }

    private static Pair<Long, ProfileEntity> toPostAuthPair(final Long id, final ProfileEntity profile) {
        return Pair.create(id, profile);
    }

    private Single<Pair<Long, ProfileEntity>> findPostAuthPair(final Long id) {
        return notificationDao.watchById(eventId)
                .toSingle()
                .map(profile -> toPostAuthPair(id, profile));
    }

    private Single<ProfileEntity> postAuthAction(final Pair<Long, ProfileEntity> pair) {
        // The quick login returns a profile, and the actionTransformer composed above maps it to
        // the action the presenter hands to its consumer.
        return authService.quickLogin2(pair.first, pair.second);
    }
}
