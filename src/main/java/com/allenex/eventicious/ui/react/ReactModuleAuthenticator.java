/*
 * A React Native bridge module registered as "Authenticator" that gives JavaScript the stored
 * profile data plus a user token, and runs an authentication flow across a screen transition. auth
 * checks the requested event against the current one, records a PendingRequest and starts the
 * navigator. When onViewAppeared is later called through Transition.ViewLifecycle, the pending
 * promise resolves true if a profile is found and false otherwise. All subscriptions share one
 * CompositeDisposable, which is cleared when the Catalyst instance is destroyed.
 */
package com.allenex.eventicious.ui.react;

import android.text.TextUtils;
import android.util.Pair;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.allenex.eventicious.db.EventDao.NotificationDao;
import com.allenex.eventicious.services.auth.AuthComponent.CurrentUserStore;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts.EventController;
import com.allenex.eventicious.services.event.EventContracts.EventState;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.registration.common.RegistrationContract.StartPresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

@SuppressWarnings("WeakerAccess")
final class ReactModuleAuthenticator extends ReactContextBaseJavaModule implements Transition.ViewLifecycle {
    /**
     * Error code used by auth for all of its rejections.
     */
    private final static String ERROR_ILLEGAL_STATE = "ev_auth_illegal_state";

    ReactModuleAuthenticator(ReactApplicationContext context, EventController events,
                             NotificationDao profiles, CurrentUserStore tokens, StartPresenter authNavigator) {
        super(context);

        this.events = events;
        this.profiles = profiles;
        this.tokens = tokens;
        this.authNavigator = authNavigator;
    }

    private final CompositeDisposable disposable = new CompositeDisposable();

    @Override
    public String getName() {
        return "Authenticator";
    }

    private final EventController events;
    private final NotificationDao profiles;
    private final CurrentUserStore tokens;
    private final StartPresenter authNavigator;

    /**
     * Set by auth and cleared once onViewAppeared finishes its lookup; null means no flow is
     * waiting.
     */
    private PendingRequest request;

    @ReactMethod
    public void getProfile(int externalId, Promise promise) {
        // The current event id is passed to profiles.watchById; each emitted profile becomes a map
        // of its fields, built on the io scheduler and resolved on the main thread, and an empty
        // result resolves null.
        disposable.add(events.observe()
                .map(EventState::getId)
                .flatMap(profiles::watchById)
                .map((p) -> {
                    final WritableNativeMap map = new WritableNativeMap();
                    // Ids are cast to int to fit putInt.
                    map.putInt("id", (int) p.getId());
                    map.putInt("externalId", (int) p.getExternalId());
                    map.putString("firstName", p.getFirstName());
                    map.putString("lastName", p.getLastName());
                    map.putString("imageUrl", p.getImageUrl());
                    map.putString("phone", p.getPhone());
                    map.putBoolean("showPhone", p.isShowPhone());
                    map.putString("email", p.getEmail());
                    map.putBoolean("showEmail", p.isShowEmail());
                    map.putString("city", p.getCity());
                    map.putString("company", p.getCompany());
                    map.putString("position", p.getPosition());
                    map.putString("interests", p.getInterests());
                    map.putString("skills", p.getSkills());
                    map.putString("description", p.getDescription());
                    map.putString("vk", p.getVk());
                    map.putString("facebook", p.getFacebook());
                    map.putString("linkedIn", p.getLinkedIn());
                    map.putString("personalInfo", p.getPersonalInfo());
                    map.putString("twitter", p.getTwitter());

                    // The token is looked up by the externalId argument rather than from the
                    // profile, and is added only when non-empty.
                    final String token = tokens.getCurrentUser(externalId);
                    if (!TextUtils.isEmpty(token)) {
                        map.putString("token", token);
                    }

                    return map;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(promise::resolve, promise::reject, () -> promise.resolve((Object) null)));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @ReactMethod
    public void auth(int eventId, Promise promise) {
        // The event state is paired by ComponentPairer; only the pair's first element, the
        // EventState, is checked here, and completion without a pair rejects.
        disposable.add(events.observe()
                .to(EventComponents.ComponentPairer.create())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Pair c) -> {
                    // A mismatch rejects at once; a match replaces any earlier pending request and
                    // starts the navigator, leaving the promise open until onViewAppeared.
                    if (((EventState) c.first).getId() != eventId) {
                        promise.reject(ERROR_ILLEGAL_STATE, "Current event is not " + eventId);
                    } else {
                        request = new PendingRequest(eventId, promise);

                        disposable.add(authNavigator.proceed()
                                .subscribe());
                    }
                }, (throwable) -> promise.reject(ERROR_ILLEGAL_STATE, throwable),
                   () -> promise.reject(ERROR_ILLEGAL_STATE, "No current event, or registration is turned off in the current event")));
    }

    @Override
    public void onViewAppeared() {
        // Does nothing unless auth left a request; the lookup uses the stored event id, resolves
        // true when a profile arrives and false on error or empty, and doFinally drops the request
        // so a later appearance does not resolve it again.
        if (request != null) {
            disposable.add(profiles.watchById(request.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> request = null)
                    .subscribe((p) -> request.promise.resolve(true),
                       (throwable) -> request.promise.resolve(false),
                       () -> request.promise.resolve(false)));
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        // clear disposes any pending lookups and the navigator subscription.
        disposable.clear();
    }

    /**
     * Holds the event id and the promise between auth and onViewAppeared.
     */
    private static final class PendingRequest {
        private final int id;
        private final Promise promise;

        private PendingRequest(int id, Promise promise) {
            this.id = id;
            this.promise = promise;
        }
    }
}
