/*
 * A React Native bridge module registered as "Application" that answers JavaScript promise calls
 * for the installation id, locale, current event id, event settings and badge count. It also
 * pushes live settings and badge changes to JavaScript as app events. Every subscription goes into
 * one CompositeDisposable: the live feeds start in initialize, and everything is cleared when the
 * Catalyst instance is destroyed. Event settings are turned into a map of branding strings, with
 * colors rewritten as RRGGBBAA hex.
 */
package com.allenex.eventicious.ui.react;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.services.app.AppApi;
import com.allenex.eventicious.services.app.badge.BadgeCounter;
import com.allenex.eventicious.services.event.EventContracts.EventController;
import com.allenex.eventicious.services.event.EventContracts.EventState;
import com.allenex.eventicious.services.locale.LocaleService;
import com.allenex.eventicious.services.theme.ThemeResolver;
import com.allenex.eventicious.utils.DeviceInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

final class ReactModuleApp extends ReactContextBaseJavaModule {
    /**
     * Error code sent with every rejection in this module when no event value is available.
     */
    private static final String ERROR_NO_EVENT = "ev_app_no_current_event";

    ReactModuleApp(ReactApplicationContext context, EventController events, LocaleService locales, AppApi.BadgeFeed badges) {
        super(context);

        this.locales = locales;
        this.events = events;
        this.badges = badges;
    }

    private final CompositeDisposable disposable = new CompositeDisposable();

    @Override
    public String getName() {
        return "Application";
    }

    private final LocaleService locales;
    private final EventController events;
    private final AppApi.BadgeFeed badges;

    @ReactMethod
    public void getInstallationId(Promise promise) {
        promise.resolve(DeviceInfo.getAndroidId(getReactApplicationContext()));
    }

    @ReactMethod
    public void getLocale(Promise promise) {
        promise.resolve(locales.resolveLocale().getCode());
    }

    @ReactMethod
    public void getCurrentEventId(Promise promise) {
        // Resolves with the id the event source emits; an error, or completion without a value,
        // rejects with ERROR_NO_EVENT.
        disposable.add(events.observe()
                .map(EventState::getId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((value) -> promise.resolve(value.intValue()),
                        (throwable) -> promise.reject(ERROR_NO_EVENT, "No current event", throwable),
                        () -> promise.reject(ERROR_NO_EVENT, "No current event")));
    }

    @ReactMethod
    public void getCurrentEventSettings(Promise promise) {
        // A state with id -1 is filtered out, which ends in completion and so in a rejection;
        // otherwise the first settings value is converted to a map on the main thread and
        // resolved.
        disposable.add(events.observe()
                .filter((s) -> s.getId() != -1)
                .flatMapObservable(EventState::getSettings)
                .firstElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map((s) -> map(getReactApplicationContext(), s))
                .subscribe(promise::resolve,
                   (throwable1) -> promise.reject(ERROR_NO_EVENT, "No current event", throwable1),
                   () -> promise.reject(ERROR_NO_EVENT, "No current event")));
    }

    @ReactMethod
    public void getBadgeValue(Promise promise) {
        // Badge values that are not a BadgeCount become 0, and take(1) resolves the promise with
        // the first value only.
        disposable.add(badges.getBadges()
                .map((b) -> {
                    if (b instanceof BadgeCounter.BadgeCount) {
                        return ((BadgeCounter.BadgeCount) b).getValue();
                    }

                    return 0;
                })
                .take(1L)
                .subscribe(promise::resolve));
    }

    @Override
    public void initialize() {
        super.initialize();

        // Live feed: settings are fetched only for states whose id is not -1, repeated states and
        // repeated settings are dropped by distinctUntilChanged, and each new map is emitted as
        // eventicious.event-settings.
        disposable.add(events.observeState().filter((s) -> s.getId() != -1)
                .distinctUntilChanged()
                .flatMap(EventState::getSettings)
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map((s) -> map(getReactApplicationContext(), s))
                .subscribe(this::onEventSettingsUpdated));

        // Uses the same 0 fallback as getBadgeValue; only changes in the count are emitted as
        // eventicious.badge-value.
        disposable.add(badges.getBadges()
                .map((b) -> {
                    if (b instanceof BadgeCounter.BadgeCount) {
                        return ((BadgeCounter.BadgeCount) b).getValue();
                    }

                    return 0;
                })
                .distinctUntilChanged()
                .subscribe(this::onBadgeUpdated));
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();

        // clear disposes every promise call still pending and both live feeds, while leaving the
        // container usable for new disposables.
        disposable.clear();
    }

    private void onEventSettingsUpdated(WritableNativeMap map) {
        getReactApplicationContext()
                .getJSModule(RCTNativeAppEventEmitter.class)
                .emit("eventicious.event-settings", map);
    }

    private void onBadgeUpdated(Integer value) {
        getReactApplicationContext().getJSModule(RCTNativeAppEventEmitter.class).emit("eventicious.badge-value", value);
    }

    /**
     * Without branding the map stays empty; title and menuBackground are left out when empty,
     * while accentColor and menuColor are always put once branding exists, menuColor coming from
     * ThemeResolver's text color for these settings.
     */
    private static WritableNativeMap map(Context context, EventSettings settings) {
        final WritableNativeMap map = new com.facebook.react.bridge.WritableNativeMap();

        final ThemeResolver theme = new ThemeResolver(context);

        final EventSettings.Branding branding = settings.getBranding();
        if (branding != null) {
            if (!TextUtils.isEmpty(branding.getTitle())) {
                map.putString("title", branding.getTitle());
            }

            if (!TextUtils.isEmpty(branding.getMenuBackground())) {
                map.putString("menuBackground", branding.getMenuBackground());
            }

            map.putString("accentColor", mapColor(branding.getAccentColor()));

            map.putString("menuColor", mapColor(theme.getTextColor(settings)));
        }

        return map;
    }

    // Moves the alpha byte from ARGB to the end (RRGGBBAA)
    private static String mapColor(int color) {
        // Example: for 0x80FF0000, color>>>24 is 0x80 and color<<8 is 0xFF000000 because the alpha
        // byte shifts out, so the result is "#FF000080"; %08X keeps the leading zeros.
        return String.format(Locale.US, "#%08X", (color >>> 24) | (color << 8));
    }
}
