/*
 * Creates the app-wide services as properties of one object and wires them together by passing
 * properties built earlier into later constructors. State, locale, strings, database and app state
 * come first. The API client, the image downloader and the image cache follow. Authentication then
 * feeds the event services, whose controller feeds theming, badges, favorites, chats and
 * analytics. The init block comes after every property, so it can hook the logger, the RxJava
 * error handler and the Picasso singleton to services that are already built.
 */
package com.allenex.eventicious

import android.content.Context
import com.allenex.eventicious.api.ApiServices
import com.allenex.eventicious.api.AzureApiSettings
import com.allenex.eventicious.api.MobileApiSettings
import com.allenex.eventicious.api.createApiServices
import com.allenex.eventicious.db.EventDatabase
import com.allenex.eventicious.db.StoreProvider
import com.allenex.eventicious.logging.Logger2
import com.allenex.eventicious.services.AppStorage
import com.allenex.eventicious.services.LogReporter
import com.allenex.eventicious.services.NavigationRelay
import com.allenex.eventicious.services.RxErrorHandler
import com.allenex.eventicious.services.StateStore
import com.allenex.eventicious.services.analytics.Analytics
import com.allenex.eventicious.services.analytics.CompositeTracker
import com.allenex.eventicious.services.app.AppApi
import com.allenex.eventicious.services.app.AppStateTracker
import com.allenex.eventicious.services.app.EventBadgeFeed
import com.allenex.eventicious.services.app.EventSyncSignal
import com.allenex.eventicious.services.assets.AssetLoader
import com.allenex.eventicious.services.auth.AuthComponent
import com.allenex.eventicious.services.auth.AuthComponentImpl
import com.allenex.eventicious.services.chats.ChatServices
import com.allenex.eventicious.services.chats.SessionManager
import com.allenex.eventicious.services.consent.AcceptanceRepository
import com.allenex.eventicious.services.consent.PrefsAcceptanceRepository
import com.allenex.eventicious.services.event.EventContracts
import com.allenex.eventicious.services.event.EventServicesImpl
import com.allenex.eventicious.services.favorites.FavoritesAlarmManager
import com.allenex.eventicious.services.favorites.FavoritesComponent
import com.allenex.eventicious.services.favorites.FavoritesSyncService
import com.allenex.eventicious.services.html.HtmlRenderer
import com.allenex.eventicious.services.html.SpannedHtmlRenderer
import com.allenex.eventicious.services.image.BitmapMemoryCache
import com.allenex.eventicious.services.image.CachingDownloader
import com.allenex.eventicious.services.image.ImageCache
import com.allenex.eventicious.services.locale.LocaleService
import com.allenex.eventicious.services.notifications.NotificationComponentImpl
import com.allenex.eventicious.services.notifications.NotificationContracts
import com.allenex.eventicious.services.qr.QrCodeRenderer
import com.allenex.eventicious.services.qr.QrRenderer
import com.allenex.eventicious.services.strings.JsonStringsProvider
import com.allenex.eventicious.services.strings.StringsProvider
import com.allenex.eventicious.services.theme.DynamicThemeApplier
import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso
import io.reactivex.plugins.RxJavaPlugins
import java.io.File

/**
 * Builds the app-wide services once per process, in the order they feed each other.
 */
internal class AppComponentImpl(app: App) : App.AppComponent {

    override val context: Context = app

    /**
     * Kotlin runs these initializers from top to bottom, so a property may only read properties
     * declared above it; one declared below is still unassigned at that point.
     */
    override val services = StateStore(app)
    override val configurationManager = LocaleService(services)
    override val strings: StringsProvider = JsonStringsProvider(app, configurationManager)
    override val database: StoreProvider = EventDatabase(app)
    override val appServices: AppApi.AppStateProvider = AppStateTracker(app)

    /**
     * The mobile settings take VERSION, the host and a "network" folder under the app's cache dir;
     * the table settings take the host, the key and the attendees, questions and questionLikes
     * table names.
     */
    override val apiClient: ApiServices = createApiServices(
            MobileApiSettings(VERSION, "https", API_HOST, File(app.cacheDir, "network")),
            AzureApiSettings("https", TABLES_HOST, TABLES_APP_KEY, "attendees", "questions", "questionLikes", 100),
            null,
            false)

    override val dataProvider = CachingDownloader(app, true)
    /**
     * Declared as ImageCache but built as BitmapMemoryCache, because the init block casts it back
     * for Picasso; building another ImageCache type here would make that cast throw
     * ClassCastException.
     */
    override val syncServices: ImageCache = BitmapMemoryCache(LruCache(app))
    override val media = AssetLoader(app)

    override val auth: AuthComponent = AuthComponentImpl(app, apiClient, database, services)

    /**
     * Gets its own new AppStorage, and takes the currentUserStore and authService from auth. Its
     * controller is read by themes, appSettings, favorites (wrapped in EventSyncSignal) and
     * chatServices, so those must stay below this line.
     */
    override val eventsStorage: EventContracts.EventServices = EventServicesImpl(app, AppStorage(app), apiClient,
            database, configurationManager, services, appServices, auth.currentUserStore, auth.authService,
            dataProvider, media)

    override val themes = DynamicThemeApplier(app, eventsStorage.controller)
    override val appSettings: AppApi.BadgeFeed = EventBadgeFeed(eventsStorage.controller)
    override val notifications: NotificationContracts.NotificationComponent =
            NotificationComponentImpl(app, database.chatDao)
    override val reports: AcceptanceRepository = PrefsAcceptanceRepository(app)

    override val favorites = FavoritesComponent(
            FavoritesSyncService(app, database, eventsStorage.controller, database.favoriteDao, apiClient.getMessages(),
                    appServices, auth.currentUserStore, auth.authService, services),
            FavoritesAlarmManager(app, database.sessionDao, EventSyncSignal(eventsStorage.controller), services))

    override val chatServices = ChatServices(SessionManager(eventsStorage.controller, eventsStorage.settingsStorage,
            database.dataStore, database.notificationDao, database.chatDao, configurationManager, services,
            appServices))

    override val pushServices = NavigationRelay()
    override val permissions: QrRenderer = QrCodeRenderer()
    override val files: HtmlRenderer = SpannedHtmlRenderer(app)
    override val analytics: Analytics = CompositeTracker(app, eventsStorage, appServices)

    /**
     * Picasso is given dataProvider as its downloader and syncServices as its memory cache, so
     * images loaded through the singleton share that cache. setSingletonInstance throws
     * IllegalStateException if a singleton already exists, so this object must be built only once
     * and before anything asks Picasso for its default instance.
     */
    init {
        Logger2.plant(LogReporter(app))
        // In RxJava 2, an error that reaches no subscriber is rethrown on the current thread by
        // default; this handler receives such errors instead.
        RxJavaPlugins.setErrorHandler(RxErrorHandler())
        Picasso.setSingletonInstance(Picasso.Builder(app)
                .downloader(dataProvider)
                .memoryCache(syncServices as BitmapMemoryCache)
                .build())
    }

    private companion object {
        const val VERSION = "5.8.0"

        /**
         * Placeholder hosts: the setting eventicious.server points them at a server (see README).
         */
        const val API_HOST = "api.events.example"
        const val TABLES_HOST = "tables.events.example"
        /**
         * Passed to AzureApiSettings together with TABLES_HOST.
         */
        const val TABLES_APP_KEY = "local-app-key"
    }
}
