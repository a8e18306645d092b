package com.allenex.eventicious.services.event;

import android.content.Context;

import com.allenex.eventicious.api.model.event.EventComponent;
import com.allenex.eventicious.api.model.event.EventSettings;
import com.allenex.eventicious.api.model.event.EventStrings;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.StateStore;
import com.allenex.eventicious.services.app.AppApi;
import com.allenex.eventicious.services.app.state.AppState;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.eventloader.EventContentManager;
import com.allenex.eventicious.services.locale.LanguageInfo;
import com.allenex.eventicious.services.locale.LocaleProvider;
import com.allenex.eventicious.services.locale.LocaleService;
import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One selected event: its settings, strings and component handlers as stored on this device, kept
 * fresh from the server while it is selected. The model with id -1 stands for no selection and
 * holds nothing.
 */
final class EventModel implements EventContracts.EventState {

    /**
     * The content is checked for a new version this often while the app is in the foreground.
     */
    private static final long UPDATE_PERIOD_MINUTES = 15;

    private final Context context;
    private final EventContracts.EventSettingsStorage settingsStorage;
    private final EventContentManager contentManager;
    private final LocaleService localeService;
    private final LocaleProvider localeProvider;
    private final AppApi.AppStateProvider appState;
    private final AuthComponent.AuthService authService;
    private final long id;

    private final BehaviorRelay<EventSettings> settings = BehaviorRelay.create();
    private final BehaviorRelay<EventStrings> strings = BehaviorRelay.create();
    private final BehaviorRelay<List<BaseComponentHandler>> components = BehaviorRelay.create();
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    EventModel(final Context context,
               final EventContracts.EventSettingsStorage settingsStorage,
               final StoreProvider database,
               final EventContentManager contentManager,
               final StateStore preferences,
               final LocaleService localeService,
               final AppApi.AppStateProvider appState,
               final AuthComponent.AuthService authService,
               final long id) {
        this.context = context;
        this.settingsStorage = settingsStorage;
        this.contentManager = contentManager;
        this.localeService = localeService;
        this.localeProvider = new LocaleProvider(localeService, preferences, database.getDataStore());
        this.appState = appState;
        this.authService = authService;
        this.id = id;

        // Nothing selected: no components, so their readers (the chat sessions) go on at once.
        if (id == -1L) {
            components.accept(Collections.<BaseComponentHandler>emptyList());
        }
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public Observable<EventSettings> getSettings() {
        return settings;
    }

    @Override
    public Observable<List<BaseComponentHandler>> getComponents() {
        return components;
    }

    @Override
    public Observable<EventStrings> getStrings() {
        return strings;
    }

    /**
     * Points the API at the event's user, loads the event's content and publishes it.
     *
     * @param update true also asks the server for a newer content version first. When nothing is
     *               stored yet the download must succeed; otherwise a failed one keeps the stored
     *               content.
     */
    Completable open(final boolean update) {
        if (id == -1L) {
            return Completable.complete();
        }

        final Completable download = update ? contentManager.activate(id) : Completable.complete();

        return authService.authorize(id, true)
                .andThen(download.onErrorResumeNext(e -> hasStoredContent()
                        .flatMapCompletable(stored -> stored ? Completable.complete() : Completable.error(e))))
                .andThen(reload())
                .doOnComplete(this::startUpdates);
    }

    /**
     * Stops the component handlers and the updates. The model is not used afterwards.
     */
    void dispose() {
        subscriptions.dispose();

        if (components.hasValue()) {
            for (final BaseComponentHandler handler : components.getValue()) {
                handler.stop(context);
            }
        }
    }

    private Single<Boolean> hasStoredContent() {
        return contentLocale()
                .flatMap(locale -> settingsStorage.loadSettings(id, locale))
                .map(stored -> true)
                .onErrorReturnItem(false);
    }

    private Single<String> contentLocale() {
        return localeProvider.observeContentLocale(id);
    }

    /**
     * Reads the stored settings and strings of the content locale and publishes them with fresh
     * component handlers, on the main thread: the screens' title and badge sources set views from
     * what the event state emits.
     */
    private Completable reload() {
        return contentLocale()
                .flatMap(locale -> settingsStorage.loadSettings(id, locale)
                        .flatMap(loaded -> new EventStringsStore(context.getFilesDir())
                                .loadStrings(id, locale)
                                .onErrorReturn(e -> new EventStrings())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSuccess(loadedStrings -> publish(loaded, loadedStrings))))
                .ignoreElement();
    }

    private synchronized void publish(final EventSettings loaded, final EventStrings loadedStrings) {
        final List<BaseComponentHandler> handlers = createHandlers(loaded);
        final List<BaseComponentHandler> previous = components.getValue();

        if (previous != null) {
            for (final BaseComponentHandler handler : previous) {
                handler.stop(context);
            }
        }

        for (final BaseComponentHandler handler : handlers) {
            handler.start(context);
        }

        settings.accept(loaded);
        strings.accept(loadedStrings);
        components.accept(handlers);
    }

    private List<BaseComponentHandler> createHandlers(final EventSettings loaded) {
        final List<EventComponent> eventComponents = loaded.getComponents();

        if (eventComponents == null) {
            return Collections.emptyList();
        }

        final ComponentHandlerFactory factory = new ComponentHandlerFactory();
        final List<BaseComponentHandler> handlers = new ArrayList<>(eventComponents.size());

        for (final EventComponent component : eventComponents) {
            final BaseComponentHandler handler = factory.createHandler(id, component);

            if (handler != null) {
                handlers.add(handler);
            }
        }

        return handlers;
    }

    /**
     * While the event is selected its content is checked again on each change of the app's
     * language, every UPDATE_PERIOD_MINUTES and each time the app comes to the foreground; a new
     * version is downloaded and published.
     */
    private void startUpdates() {
        // The state the app is in now is no return to the foreground: open has just loaded.
        final Observable<Long> foregroundTicks = appState.getState()
                .skip(1)
                .filter(state -> state == AppState.FOREGROUND)
                .scan(0L, (count, state) -> count + 1);

        subscriptions.add(Observable
                .combineLatest(localeService.observe().startWith(localeService.resolveLocale()),
                        Observable.interval(UPDATE_PERIOD_MINUTES, UPDATE_PERIOD_MINUTES, TimeUnit.MINUTES).startWith(0L),
                        foregroundTicks,
                        UpdateRequestFactory.INSTANCE)
                .skip(1)
                .switchMapCompletable(request -> contentManager
                        .activateWithStrings(id, request.languageInfo.getCode())
                        .onErrorComplete())
                .subscribeOn(Schedulers.io())
                .subscribe(Functions.EMPTY_ACTION, e -> Logger2.error("Event", "Event updates stopped", e)));

        subscriptions.add(contentManager.observeCurrentId()
                .filter(updated -> updated == id)
                .switchMapCompletable(updated -> reload().onErrorComplete())
                .subscribe(Functions.EMPTY_ACTION, e -> Logger2.error("Event", "Event reloads stopped", e)));
    }

    /**
     * What an update of the content is asked for with: the app's language and the ticks that asked.
     */
    static final class UpdateRequest {

        final LanguageInfo languageInfo;
        final Long periodicTick;
        final Long triggeredTick;

        UpdateRequest(final LanguageInfo languageInfo, final Long periodicTick, final Long triggeredTick) {
            this.languageInfo = languageInfo;
            this.periodicTick = periodicTick;
            this.triggeredTick = triggeredTick;
        }
    }
}
