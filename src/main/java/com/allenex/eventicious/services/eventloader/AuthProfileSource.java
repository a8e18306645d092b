/*
 * Builds, when constructed, one Completable that reconciles the signed-in profile of an event with
 * the loaded event resources, and hands it to each subscriber. The event settings and the
 * ProfileResult in resources.components pick one of four paths. It logs out when the settings have
 * no ProfileComponent or the profile was denied. It saves a received profile when a current-user
 * token exists. Otherwise it checks that a user with a token also has a stored profile, and fails
 * if not.
 */
package com.allenex.eventicious.services.eventloader;

import android.text.TextUtils;

import com.allenex.eventicious.api.model.event.EventComponent;
import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.api.model.event.ProfileComponent;
import com.allenex.eventicious.api.model.user.Profile;
import com.allenex.eventicious.converters.ProfileMapperKt;
import com.allenex.eventicious.db.EventDao.NotificationDao;
import com.allenex.eventicious.db.entities.ProfileEntity;
import com.allenex.eventicious.services.auth.AuthComponent;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleSource;

final class AuthProfileSource extends Completable {

    private final Completable completable;

    private AuthProfileSource(AuthComponent.AuthService authService, NotificationDao storage, AuthComponent.CurrentUserStore userStore, EventResources resources) {
        final long eventId = resources.snapshot.event.key.id;
        ProfileSource.ProfileResult profileResult = null;

        // Only the first ProfileResult in resources.components is used; if there is none, the
        // final branch runs.
        for (final SourceResult result : resources.components) {
            if (result instanceof ProfileSource.ProfileResult) {
                profileResult = (ProfileSource.ProfileResult) result;
                break;
            }
        }

        if (!hasProfileComponent(resources.snapshot.settings)) {
            completable = authService.logout(eventId, true);

        } else if (profileResult != null && profileResult.profile != null) {
            // The profile is saved only while a non-empty current-user value exists for the event;
            // otherwise the Maybe is empty and the Completable completes without writing.
            completable = Single
                    .just(profileResult.profile)
                    .map(profile -> toProfileEntity(eventId, profile))
                    .filter(profileEntity -> hasToken(userStore, eventId, profileEntity))
                    .flatMapCompletable(storage::saveNotification);

        } else if (profileResult != null && profileResult.denied) {
            completable = authService.logout(eventId, true);

        } else {
            // hasCurrentUser is read now, when the source is created, not at subscription.
            // Example: a user is present and watchById finds no row, so checkStored yields true
            // and the Completable fails; with no user it completes.
            completable = Single
                    .just(userStore.hasCurrentUser(eventId))
                    .flatMap(hasUser -> checkStored(storage, eventId, hasUser))
                    .flatMapCompletable(AuthProfileSource::failIfNoProfile)
            ;
        }
    }

    private static ProfileEntity toProfileEntity(long eventId, Profile profile) {
        return ProfileMapperKt.toProfileEntity(profile, eventId);
    }

    private static boolean hasToken(AuthComponent.CurrentUserStore storage, long eventId, ProfileEntity i) {
        return !TextUtils.isEmpty(storage.getCurrentUser(eventId));
    }

    private static boolean hasNoStoredProfile(Boolean hasUser, Boolean stored) {
        return hasUser && !stored;
    }

    /**
     * Any emitted entity counts as stored; an empty watchById result defaults to false through
     * toSingle.
     */
    private static SingleSource<Boolean> checkStored(NotificationDao notifications, long eventId, Boolean hasUser) {
        return notifications
                .watchById(eventId)
                .map(AuthProfileSource::isPresent)
                .toSingle(false)
                .map(stored -> hasNoStoredProfile(hasUser, stored));
    }

    private static Boolean isPresent(ProfileEntity profileEntity) {
        return true;
    }

    private static CompletableSource failIfNoProfile(Boolean stored) {
        return stored ?
                Completable.error(new Exception("No profile for token found")) :
                Completable.complete();
    }

    /**
     * Each subscriber subscribes to the same prebuilt Completable, so the branch chosen in the
     * constructor is fixed for the life of this instance.
     */
    @Override
    protected void subscribeActual(CompletableObserver co) {
        completable.subscribe(co);
    }

    private boolean hasProfileComponent(EventSettings fullEvent) {
        for (final EventComponent component : fullEvent.getComponents())
            if (component instanceof ProfileComponent)
                return true;

        return false;
    }

    static AuthProfileSource create(AuthComponent.AuthService authService, NotificationDao storage, AuthComponent.CurrentUserStore userStore, EventResources resources) {
        return new AuthProfileSource(authService, storage, userStore, resources);
    }
}
