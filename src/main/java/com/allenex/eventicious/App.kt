/*
 * Builds one AppComponentImpl when the application starts and hands it to the rest of the program,
 * either through the appComponent property or through the static getApp and get lookups that cast
 * the application context back to App. The AppComponent interface lists its services as read-only
 * properties, and its later properties and two functions only return other members under second
 * names, so both names reach the same object. onConfigurationChanged sends each new configuration
 * through the component's LocaleService before the resources and the superclass see it, which
 * relies on onCreate having already assigned the component.
 */
package com.allenex.eventicious

import android.content.Context
import android.content.res.Configuration
import android.support.multidex.MultiDexApplication
import com.allenex.eventicious.api.ApiServices
import com.allenex.eventicious.db.StoreProvider
import com.allenex.eventicious.services.NavigationRelay
import com.allenex.eventicious.services.StateStore
import com.allenex.eventicious.services.analytics.Analytics
import com.allenex.eventicious.services.app.AppApi
import com.allenex.eventicious.services.assets.AssetLoader
import com.allenex.eventicious.services.auth.AuthComponent
import com.allenex.eventicious.services.chats.ChatServices
import com.allenex.eventicious.services.consent.AcceptanceRepository
import com.allenex.eventicious.services.event.EventContracts
import com.allenex.eventicious.services.favorites.FavoritesComponent
import com.allenex.eventicious.services.html.HtmlRenderer
import com.allenex.eventicious.services.image.CachingDownloader
import com.allenex.eventicious.services.image.ImageCache
import com.allenex.eventicious.services.locale.LocaleService
import com.allenex.eventicious.services.notifications.NotificationContracts
import com.allenex.eventicious.services.qr.QrRenderer
import com.allenex.eventicious.services.strings.StringsProvider
import com.allenex.eventicious.services.theme.DynamicThemeApplier

class App: MultiDexApplication() {

    /**
     * Title: App component member
     */
    lateinit var appComponent: AppComponent
        /**
         * Only this class assigns it, once in onCreate; reading it earlier throws
         * UninitializedPropertyAccessException because the property is lateinit.
         */
        private set

    companion object {

        @JvmStatic
        fun getApp(context: Context): App {
            // The cast succeeds only when App is the application class the process runs; any other
            // Application type makes it throw ClassCastException.
            return context.applicationContext as App
        }

        /**
         * The name some screens use for getApp.
         */
        @JvmStatic
        fun get(context: Context): App = getApp(context)

    }

    override fun onCreate() {

        super.onCreate()

        // Assigned right after super.onCreate, so every later read of appComponent gets this
        // single instance.
        appComponent = AppComponentImpl(this)

    }

    /**
     * Title: Locale support
     */
    override fun onConfigurationChanged(newConfig: Configuration) {

        // The LocaleService returns the configuration to use, and that result, not newConfig, is
        // what the next two steps apply.
        val configuration = appComponent.configurationManager
            .updateConfiguration(newConfig)

        resources.updateConfiguration(configuration, resources.displayMetrics)

        // Passing the same adjusted configuration keeps the superclass and its callbacks in step
        // with the resources updated just above.
        super.onConfigurationChanged(configuration)

    }

    /**
     * The name some screens use for appComponent.
     */
    val component: AppComponent
        get() = appComponent

    interface AppComponent {
        val context: Context
        val configurationManager: LocaleService

        val strings: StringsProvider
        val themes: DynamicThemeApplier

        val database: StoreProvider
        val services: StateStore

        val appServices: AppApi.AppStateProvider
        val eventsStorage: EventContracts.EventServices

        val apiClient: ApiServices
        val dataProvider: CachingDownloader

        val syncServices: ImageCache
        val notifications: NotificationContracts.NotificationComponent
        val media: AssetLoader

        val appSettings: AppApi.BadgeFeed

        val auth: AuthComponent
        val reports: AcceptanceRepository
        val favorites: FavoritesComponent
        val chatServices: ChatServices
        val pushServices: NavigationRelay
        val permissions: QrRenderer
        val files: HtmlRenderer

        val analytics: Analytics

        // The names other files call some of the same services by.
        val eventServices: EventContracts.EventServices
            get() = eventsStorage
        val downloader: CachingDownloader
            get() = dataProvider
        val assetLoader: AssetLoader
            get() = media
        val imageCache: ImageCache
            get() = syncServices
        val localeService: LocaleService
            get() = configurationManager
        val badgeFeed: AppApi.BadgeFeed
            get() = appSettings
        val htmlParser: HtmlRenderer
            get() = files
        val viewStyler: DynamicThemeApplier
            get() = themes
        val favoritesServices: FavoritesComponent
            get() = favorites

        /**
         * Function forms of the themes and analytics properties, returning the same objects.
         */
        fun viewStyler(): DynamicThemeApplier = themes

        fun analytics(): Analytics = analytics
    }

}
