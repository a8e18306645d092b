/*
 * Exposes in-app navigation to JavaScript as a native module named Navigator. open splits a path
 * into segments and passes the rest to the handler registered for the first segment. The one
 * handler set up here, attendee, looks the attendee up in the current event and shows their
 * contact screen. openUrl and openUrlWithTitle open network URLs in a web screen, and close goes
 * back either through the event menu or in the main activity. Pending subscriptions are disposed
 * when the React instance is destroyed.
 */
package com.allenex.eventicious.ui.react;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.allenex.eventicious.db.EventDao.AttendeeDao;
import com.allenex.eventicious.services.event.EventContracts.EventController;
import com.allenex.eventicious.services.event.EventContracts.EventState;
import com.allenex.eventicious.ui.AppServices;
import com.allenex.eventicious.ui.attendees.AttendeeNames;
import com.allenex.eventicious.ui.attendees.details.ContactKey;
import com.allenex.eventicious.ui.menu.MenuKey;
import com.allenex.eventicious.ui.web.WebEnvironment;
import com.allenex.eventicious.ui.web.WebScreen;
import com.allenex.eventicious.ui.web.resource.WebResources;
import com.allenex.eventicious.web.WebEnvironmentPresenter;

import flow.Flow;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class implements navigation through the application from the code running in React Native
 */
final class ReactModuleNavigator extends ReactContextBaseJavaModule {

    /**
     * Codes JavaScript receives in rejected promises: bad or missing arguments, and no handler for
     * the first path segment.
     */
    private static final String ERROR_INCORRECT_ARGUMENT = "ev_navigator_incorrect_arguments";
    private static final String ERROR_UNSUPPORTED_PATH = "ev_navigator_unsupported_path";

    private final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Handlers keyed by a path's first segment; each receives the remaining segments and the
     * caller's promise.
     */
    private final Map<String, PathHandler> presenters = new HashMap<>();

    private final Context context;
    private final EventController events;

    private interface PathHandler {
        void open(List<String> path, Promise promise);
    }

    ReactModuleNavigator(ReactApplicationContext context, Context appContext, EventController events, AttendeeDao attendees) {
        super(context);
        this.context = appContext;
        this.events = events;

        presenters.put("attendee", (path, promise) -> {
            if (path.isEmpty()) {
                promise.reject(ERROR_INCORRECT_ARGUMENT, "Attendee ID is missing");
                return;
            }

            final long attendeeId;
            try {
                // Long.valueOf takes only an optional sign and decimal digits, so a segment such
                // as abc rejects here.
                attendeeId = Long.valueOf(path.get(0));
            } catch (NumberFormatException e) {
                promise.reject(ERROR_INCORRECT_ARGUMENT, "Malformed Attendee ID", e);
                return;
            }

            // On a match the contact screen is pushed and the promise resolves; an error or
            // finishing without an attendee both reject with "Attendee not found".
            disposable.add(events.observe()
                    .map(EventState::getId)
                    .flatMap(eventId -> attendees.findAttendeeByUser(eventId, attendeeId))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            attendee -> {
                                Flow.get(appContext)
                                        .set(new ContactKey(attendee.getEventId(), attendee.getId(), AttendeeNames.fullName(attendee), ContactKey.Source.ATTENDEE));
                                promise.resolve(null);
                            },
                            error -> promise.reject(ERROR_INCORRECT_ARGUMENT, "Attendee not found", error),
                            () -> promise.reject(ERROR_INCORRECT_ARGUMENT, "Attendee not found")
                    )
            );
        });
    }

    @ReactMethod
    public void open(String path, Promise promise) {
        // appendEncodedPath keeps percent escapes and getPathSegments decodes them, so attendee/57
        // gives the segments attendee and 57.
        final List<String> segments = new Uri.Builder()
                .appendEncodedPath(path)
                .build()
                .getPathSegments();

        // A single segment such as attendee rejects here before any handler is chosen.
        if (segments.size() < 2) {
            promise.reject(ERROR_INCORRECT_ARGUMENT, "Path should have at least 2 segment");
            return;
        }

        final PathHandler handler = presenters.get(segments.get(0));
        if (null == handler) {
            promise.reject(ERROR_UNSUPPORTED_PATH, "Unsupported path");
            return;
        }
        // The handler gets the segments after the first, so attendee/57 passes just 57.
        handler.open(segments.subList(1, segments.size()), promise);
    }

    @Override
    public String getName() {
        return "Navigator";
    }

    @ReactMethod
    public void openUrl(String urlString, Promise promise) {
        // The title passed on is null, and WebResources.createLink receives it as given.
        openUrlWithTitle(urlString, null, promise);
    }

    @ReactMethod
    public void openUrlWithTitle(String urlString, String title, Promise promise) {
        if (TextUtils.isEmpty(urlString)) {
            promise.reject(ERROR_INCORRECT_ARGUMENT, "Url cannot be empty");
            return;
        }

        disposable.add(Single.just(urlString)
                .map(Uri::parse)
                .map(WebEnvironmentPresenter::defaultWebUrl)
                .map(Uri::toString)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(url -> {
                    // isNetworkUrl accepts only http and https addresses, so any other scheme left
                    // after defaultWebUrl rejects.
                    if (URLUtil.isNetworkUrl(url)) {
                        Flow.get(context).set(new WebScreen(WebResources.createLink(url, title), WebEnvironment.CONTENT));
                        promise.resolve(null);
                    } else {
                        promise.reject(ERROR_INCORRECT_ARGUMENT, "Url address is not valid");
                    }
                }, error -> {
                    promise.reject(ERROR_INCORRECT_ARGUMENT, "Url address is not valid");
                })
        );
    }

    @ReactMethod
    public void close() {
        // close returns nothing to JavaScript; its disposable is kept so that destroying the
        // instance cancels it.
        disposable.add(
                events.observe()
                        .map(EventState::getId)
                        .map(eventId -> eventId != -1L)
                        .toSingle(false)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(inEvent -> {
                            if (inEvent) {
                                // With an event, the app goes back through MenuKey; otherwise the
                                // main activity handles back.
                                MenuKey.goBack(Flow.get(context));
                            } else {
                                final AppServices.Services services = com.allenex.eventicious.ui.AppServices.get(context);
                                services.getMainActivity().onBackPressed();
                            }
                        }));
    }

    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        // Clearing stops pending lookups from navigating or settling promises once the React
        // instance is gone.
        disposable.clear();
    }
}
