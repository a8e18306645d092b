/*
 * Answers synchronous script queries about the current event, locale and device. The constructor
 * subscribes to the current event stream and, for each event, to its settings, caching the latest
 * pair in two fields that the getters read. Field access is synchronized because the stream
 * callback and the script calls may arrive on different threads. release disposes the single
 * subscription.
 */
package com.allenex.eventicious.ui.web.js;

import android.content.Context;
import android.support.v4.util.Pair;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.allenex.eventicious.App;
import com.allenex.eventicious.ColorKt;
import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.locale.LocaleService;
import com.allenex.eventicious.utils.DeviceInfo;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

public final class JsDataProvider implements JsBridge {
    private final LocaleService dataSource;
    /**
     * Held weakly so the bridge does not keep the Context alive; once it is collected,
     * getInstallationId returns null.
     */
    private final WeakReference<Context> contextRef;
    private final Disposable subscription;

    private EventContracts.EventState currentEvent;
    private EventSettings eventSettings;

    public JsDataProvider(final Context context) {
        final App.AppComponent appComponent = App.getApp(context).getAppComponent();
        final EventContracts.EventController eventService = appComponent.getEventsStorage().getEventController();

        this.contextRef = new WeakReference<>(context);
        this.dataSource = appComponent.getConfigurationManager();

        // flatMap's result selector pairs each settings emission with the event it came from, so
        // onEventLoaded always stores a matching pair.
        this.subscription = eventService.observeCurrentEvent()
                .flatMap(EventContracts.EventState::getSettings,
                        (BiFunction<EventContracts.EventState, EventSettings, Pair<EventContracts.EventState, EventSettings>>) Pair::new)
                .subscribe((Consumer<Pair<EventContracts.EventState, EventSettings>>) pair -> onEventLoaded(pair));
    }

    @Override
    public String getName() {
        return "JsDataProvider";
    }

    @Override
    public void release() {
        subscription.dispose();
    }

    @JavascriptInterface
    public String getSdkVersion() {
        return "3.0";
    }

    @JavascriptInterface
    public String getAppSettings() {
        final JsonObject settings = new JsonObject();
        settings.addProperty("id", Long.valueOf(4730L));

        return settings.toString();
    }

    @JavascriptInterface
    public synchronized String getEventSettings() {
        final JsonObject settings = new JsonObject();
        // Keys are added only when known, so before any event has loaded this returns the empty
        // object "{}".
        if (currentEvent != null) {
            settings.addProperty("id", currentEvent.getId());
        }

        // With a theme present, its color is written as hex text through toHexString.
        if (eventSettings != null && eventSettings.getTheme() != null) {
            settings.addProperty("color", ColorKt.toHexString(eventSettings.getTheme().getColor()));
        }

        return settings.toString();
    }

    @JavascriptInterface
    public String getLocale() {
        return dataSource.getLocale().getCode();
    }

    @JavascriptInterface
    public synchronized String getCurrentEventId() {
        // Null until the first event arrives; after that, the id as decimal text, so an id of 42
        // gives "42".
        return currentEvent != null
                ? Long.toString(currentEvent.getId())
                : null;
    }

    @JavascriptInterface
    public String getInstallationId() {
        final Context context = contextRef.get();
        return context != null ? DeviceInfo.getAndroidId(context) : null;
    }

    /**
     * Both fields change under one lock, so a getter never sees one event paired with another
     * event's settings.
     */
    private synchronized void onEventLoaded(final Pair<EventContracts.EventState, EventSettings> pair) {
        currentEvent = pair.first;
        eventSettings = pair.second;
    }
}
