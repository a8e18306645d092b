/*
 * Fetches the current user's profile as a lazily built Single. It reads a token for the user id
 * from the current-user store and skips the service when the token is empty. Otherwise it asks the
 * profile service for the profile and wraps it in a ProfileResult. Errors become DENIED when they
 * count as unauthorized and FAILED otherwise, and an empty token also ends as FAILED.
 */
package com.allenex.eventicious.services.eventloader;

import android.text.TextUtils;

import com.allenex.eventicious.api.ProfileService;
import com.allenex.eventicious.api.exception.ApiErrorsKt;
import com.allenex.eventicious.api.model.user.Profile;
import com.allenex.eventicious.services.auth.AuthComponent;

import java.util.Objects;

import io.reactivex.MaybeSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

final class ProfileSource extends ComponentLoader<ProfileSource.ProfileResult> {

    private final long userId;

    private final Single<ProfileResult> result;

    private ProfileSource(ProfileService profileService, AuthComponent.CurrentUserStore currentUserStore,
                          long userId) {
        this.userId = userId;

        // onErrorReturn sits on the Maybe before toSingle, so it converts errors from the store
        // and the service into results. A null token is also covered, because fromCallable signals
        // null as an error. The empty case left by the filter falls through to the FAILED default.
        result = Single.fromCallable(() -> loadToken(currentUserStore, userId))
                .filter((io.reactivex.functions.Predicate<String>) ProfileSource::isNotEmpty)
                .flatMap((io.reactivex.functions.Function<String, MaybeSource<Profile>>) token -> fetchProfile(profileService, token))
                .map(ProfileResult::new)
                .onErrorReturn(ProfileSource::toResult)
                .toSingle(ProfileResult.FAILED);
    }

    private static String loadToken(AuthComponent.CurrentUserStore currentUserStore, long userId) {
        return currentUserStore.getCurrentUser(userId);
    }

    private static boolean isNotEmpty(String token) {
        return !TextUtils.isEmpty(token);
    }

    private static MaybeSource<Profile> fetchProfile(ProfileService profileService, String token) {
        return profileService.getProfileById(token).toMaybe();
    }

    /**
     * Maps a caught error to one of the two shared failure results. Both carry a null profile and
     * differ only in the denied flag.
     */
    private static ProfileResult toResult(Throwable error) {
        return ApiErrorsKt.isUnauthorized(error) ? ProfileResult.DENIED : ProfileResult.FAILED;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super ProfileResult> observer) {
        result.subscribe(observer);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final ProfileSource that = (ProfileSource) o;
        // Only the user id matters, so sources for the same user compare equal regardless of the
        // service or store.
        return !(userId != that.userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId);
    }

    static ProfileSource create(ProfileService profileService, AuthComponent.CurrentUserStore currentUserStore,
                                long userId) {
        return new ProfileSource(profileService, currentUserStore, userId);
    }

    static final class ProfileResult implements SourceResult {

        /**
         * Shared failure instances. A result built with a profile always has denied false, through
         * the one-argument constructor.
         */
        static final ProfileResult DENIED = new ProfileResult(null, true);
        static final ProfileResult FAILED = new ProfileResult(null, false);

        final Profile profile;
        final boolean denied;

        ProfileResult(Profile profile) {
            this(profile, false);
        }

        private ProfileResult(Profile profile, boolean denied) {
            this.profile = profile;
            this.denied = denied;
        }
    }
}
