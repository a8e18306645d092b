/*
 * Chooses where registration starts by finding an event id in stored data, then asks the
 * StepNavigator for quickstart on that event, or for plain registration when no id is found. If
 * the current event already has a stored profile, the id scan is skipped and the id comes from the
 * first entry of watchAll. Otherwise the stored ids are scanned for the first with a profile, and
 * that fallback applies only when the scan finds none. With no profiles at all the id is -1.
 */
package com.allenex.eventicious.ui.registration.common;

import com.allenex.eventicious.db.EventDao;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.event.EventContracts;

import io.reactivex.functions.Predicate;
import io.reactivex.CompletableSource;
import io.reactivex.internal.functions.Functions;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.List;
import java.util.Objects;

public final class RegistrationStatePresenter implements RegistrationContract.StartPresenter {

    private final EventContracts.EventController eventsProvider;
    private final EventDao.NotificationDao eventsDao;
    private final EventDao.SessionIdDao profileDao;
    private final StepNavigator navigator;

    public RegistrationStatePresenter(final EventContracts.EventController eventsDep,
                                      final EventDao.NotificationDao eventDao,
                                      final EventDao.SessionIdDao profileDao,
                                      final StepNavigator navigator) {
        this.eventsProvider = eventsDep;
        this.eventsDao = eventDao;
        this.profileDao = profileDao;
        this.navigator = navigator;
    }

    @Override
    public io.reactivex.Completable proceed() {
        return selectedEventId()
                .flatMapCompletable(this::navigateTo);
    }

    // -1 means no event was found
    private CompletableSource navigateTo(final Long eventId) {
        return eventId != -1L ? navigator.proceedTo(eventId) : navigator.proceed();
    }

    private Single<Long> selectedEventId() {
        // Example with no current-event profile and stored ids [5, 7]: watchById(5) is empty, so
        // loadProfileId gives -1 and isSet drops it; 7 has a profile with event id 7, firstElement
        // keeps it, and the result is proceedTo(7). switchMapSingle drops an unfinished lookup
        // when the next id arrives.
        return hasSelectedEvent()
                .filter((Predicate<Boolean>) RegistrationStatePresenter::isFalse)
                .flatMap((io.reactivex.functions.Function<Boolean, io.reactivex.MaybeSource<List<Long>>>) this::loadEventIds)
                .toObservable()
                .flatMapIterable(Functions.identity())
                .switchMapSingle(this::loadProfileId)
                .filter((Predicate<Long>) RegistrationStatePresenter::isSet)
                .firstElement()
                .flatMap((io.reactivex.functions.Function<Long, io.reactivex.MaybeSource<ProfileEntity>>) eventsDao::watchById)
                .switchIfEmpty(eventsDao.watchAll()
                        .filter((Predicate<List<ProfileEntity>>) RegistrationStatePresenter::hasProfiles)
                        .map(RegistrationStatePresenter::firstProfile))
                .map(ProfileEntity::getEventId)
                .toSingle(Long.valueOf(-1L));
    }

    private static boolean isFalse(final Boolean value) {
        return !value;
    }

    private io.reactivex.MaybeSource<List<Long>> loadEventIds(final Boolean selected) {
        // The argument is always false here because of the isFalse filter; an empty id list gives
        // an empty Maybe, which leads to the watchAll fallback.
        return profileDao.watchIds()
                .filter((Predicate<List<Long>>) RegistrationStatePresenter::hasEventIds);
    }

    private static boolean hasEventIds(List<Long> ids) {
        return !ids.isEmpty();
    }

    private SingleSource<Long> loadProfileId(final Long eventId) {
        // Gives the found entity's event id, or -1 when watchById is empty, so isSet can filter it
        // out.
        return eventsDao.watchById(eventId)
                .map(ProfileEntity::getEventId)
                .toSingle(Long.valueOf(-1L));
    }

    private static boolean isSet(final Long id) {
        return !Objects.equals(id, Long.valueOf(-1L));
    }

    private static boolean hasProfiles(final List<ProfileEntity> p) {
        return !p.isEmpty();
    }

    private static ProfileEntity firstProfile(final List<ProfileEntity> p) {
        return p.get(0);
    }

    private Single<Boolean> hasSelectedEvent() {
        // False when observe emits nothing or watchById finds no entity for the current id;
        // isPresent turns any found entity into true.
        return eventsProvider.observe()
                .map(EventContracts.EventState::getId)
                .flatMap((io.reactivex.functions.Function<Long, io.reactivex.MaybeSource<ProfileEntity>>) eventsDao::watchById)
                .map(RegistrationStatePresenter::isPresent)
                .toSingle(Boolean.valueOf(false));
    }

    private static Boolean isPresent(final ProfileEntity p) {
        return true;
    }
}
