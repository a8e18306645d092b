/*
 * Builds and owns one set of event services: a settings store, the content manager that also
 * serves as the current-event store, the event controller, a shared session tracker, and the
 * question and survey updaters. Construction order follows the dependencies, because each service
 * receives instances created above it. The getters only return these fixed instances.
 */
package com.allenex.eventicious.services.event;

import android.content.Context;

import com.allenex.eventicious.api.ApiServices;
import com.allenex.eventicious.db.StoreProvider;
import com.allenex.eventicious.services.AppStorage;
import com.allenex.eventicious.services.StateStore;
import com.allenex.eventicious.services.app.AppApi;
import com.allenex.eventicious.services.assets.AssetLoader;
import com.allenex.eventicious.services.auth.AuthComponent;
import com.allenex.eventicious.services.eventloader.EventContentManager;
import com.allenex.eventicious.services.image.CachingDownloader;
import com.allenex.eventicious.services.locale.LocaleService;

public final class EventServicesImpl implements EventContracts.EventServices {

    private final EventContracts.EventSettingsStorage settingsStorage;
    private final EventContentManager eventDataSource;
    private final EventContracts.EventController controller;
    private final SessionTracker cache;
    private final QuestionsUpdater notifier;
    private final SurveysUpdater notificationHandler;

    public EventServicesImpl(
        final Context context,
        final AppStorage appStorage,
        final ApiServices apiServices,
        final StoreProvider storeProvider,
        final LocaleService componentStore,
        final StateStore stateStore,
        final AppApi.AppStateProvider appState,
        final AuthComponent.CurrentUserStore auth,
        final AuthComponent.AuthService authChecker,
        final CachingDownloader imageLoader,
        final AssetLoader assetLoader
    ) {

        // Created first because the content manager and the controller both read and write
        // settings through this same instance.
        settingsStorage = new EventSettingsStorageImpl(appStorage);
        eventDataSource = new EventContentManager(
            context,
            settingsStorage,
            storeProvider,
            apiServices,
            authChecker,
            auth,
            componentStore,
            imageLoader,
            assetLoader
        );
        // The controller receives the content manager and settings store built above, so event
        // selection and content loading work on the same instances.
        controller = new EventControllerImpl(
            context,
            settingsStorage,
            eventDataSource,
            storeProvider,
            componentStore,
            stateStore,
            appState,
            authChecker
        );
        // One tracker instance is handed to both updaters, and getCache exposes it so it can also
        // receive transition callbacks.
        cache = new SessionTracker();
        notifier = new QuestionsUpdater(
            context,
            controller,
            cache,
            storeProvider,
            apiServices.getQuestions(),
            stateStore,
            appState
        );
        notificationHandler = new SurveysUpdater(
            controller,
            cache,
            appState,
            apiServices.getSurveys(),
            storeProvider
        );
    }

    @Override
    public EventContracts.EventController getController() {
        return controller;
    }

    @Override
    public EventContracts.EventSettingsStorage getSettingsStorage() {

        return settingsStorage;
    }

    @Override
    public EventContracts.CurrentEventStore getCurrentEventStore() {

        // The content manager is returned as the CurrentEventStore, so it must implement that
        // interface.
        return eventDataSource;
    }

    @Override
    public SessionTracker getCache() {

        return cache;
    }

    @Override
    public QuestionsUpdater getNotifier() {

        return notifier;
    }

}
