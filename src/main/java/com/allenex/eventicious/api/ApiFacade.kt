/*
 * Builds every API service the app uses from two settings objects and shares two HTTP stacks among
 * them. A REST OkHttp client, either new or derived from a caller-supplied one, is wrapped in
 * ApiClient2, and an Azure mobile services client is wrapped in AzureTableProvider. All service
 * objects are created once in init and handed out by getters, so every caller gets the same
 * instances. Attendees use only the Azure provider, questions use both stacks, and the rest use
 * ApiClient2. Both stacks add PlaceholderHosts and apply certificate trusting only when trustAll
 * is true.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.logging.Logger2
import com.allenex.eventicious.network.HttpLoggingInterceptor
import com.allenex.eventicious.network.NetworkInterceptor
import com.allenex.eventicious.network.NetworkManager
import com.allenex.eventicious.network.PlaceholderHosts
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

class ApiFacade(private val mobileApiSettings: MobileApiSettings,
                private val azureApiSettings: AzureApiSettings,
                baseClient: OkHttpClient?,
                trustAll: Boolean) : ApiServices {
    private val api: ApiClient2
    private val mobileClient: AzureTableProvider

    private val settingsApi: FileApiImpl
    private val serverTimeApi: ServerTimeApi
    private val eventApi: EventApi
    private val attendeesApi: AttendeesApi
    private val searchApi: QuestionApiImpl
    private val pushApi: SurveyApiImpl
    private val contentApi: UserApiImpl
    private val favoritesApi: FavoritesApi
    private val imageApi: ImageUploadApi
    private val contentSourceApi: MeetingApiImpl
    private val operationsApi: MapApiImpl
    private val tableApi: TagsApiImpl

    init {
        val client = ClientFactory.createClient(mobileApiSettings, baseClient, trustAll)
        api = ApiClient2(NetworkManager(client), mobileApiSettings)

        val mobile = com.microsoft.windowsazure.mobileservices.MobileServiceClient("${azureApiSettings.scheme}://${azureApiSettings.host}", azureApiSettings.appKey)
        // The Azure client builds its own OkHttp client through this factory, so it shares only
        // the trustAll flag with the REST client, not baseClient, its cache or its network
        // interceptor.
        mobile.setAndroidHttpClientFactory(ClientFactory.AzureHttpClientHolder(trustAll))

        mobileClient = AzureTableProvider(mobile, azureApiSettings)

        settingsApi = FileApiImpl(api)
        serverTimeApi = ServerTimeApi(api)
        eventApi = EventApi(api)
        attendeesApi = AttendeesApi(mobileClient)
        searchApi = QuestionApiImpl(api, mobileClient)
        pushApi = SurveyApiImpl(api)
        contentApi = UserApiImpl(api)
        favoritesApi = FavoritesApi(api)
        imageApi = ImageUploadApi(api)
        contentSourceApi = MeetingApiImpl(api)
        operationsApi = MapApiImpl(api)
        tableApi = TagsApiImpl(api)
    }

    companion object ClientFactory {
        /**
         * With no baseClient, a fresh builder gets body-level logging, the network interceptor,
         * 30/60/30 second connect/read/write timeouts and a disk cache when cacheDir is set. A
         * given baseClient is copied through newBuilder, keeping its own settings.
         * PlaceholderHosts is appended in both cases, after any interceptors already present.
         */
        private fun createClient(mobileApiSettings: MobileApiSettings, baseClient: OkHttpClient?, trustAll: Boolean): OkHttpClient {
            val result = when (baseClient) {
                null -> OkHttpClient.Builder().apply {
                    addInterceptor(HttpLoggingInterceptor(ApiLogger).setLevel(HttpLoggingInterceptor.Level.BODY))
                    addNetworkInterceptor(NetworkInterceptor())
                    connectTimeout(30, TimeUnit.SECONDS)
                    readTimeout(60, TimeUnit.SECONDS)
                    writeTimeout(30, TimeUnit.SECONDS)
                    // The Long literal keeps 100 * 1024 * 1024 = 104,857,600 bytes in Long
                    // arithmetic; a null cacheDir means no cache.
                    mobileApiSettings.cacheDir?.let { cache(Cache(getCacheDirectory(it), 100L * 1024 * 1024)) }
                }
                else -> baseClient.newBuilder()
            }
            // The setting eventicious.server can point the placeholder hosts at another server.
            result.addInterceptor(PlaceholderHosts())

            if (trustAll) {
                trustAllCertificates(result)
            }

            return result.build()
        }

        /**
         * Returns cacheDir/network-cache, creating only that last level with mkdir. A failed mkdir
         * is just logged and the path is still returned.
         */
        private fun getCacheDirectory(cacheDir: File): File {
            val cache = File(cacheDir, "network-cache")
            if (!cache.exists() || !cache.isDirectory) {
                if (!cache.mkdir()) {
                    Logger2.log("Network", "Unable to create network cache directory")
                }
            }
            return cache
        }

        private class AzureHttpClientHolder @JvmOverloads constructor(trustAll: Boolean = true) : com.microsoft.windowsazure.mobileservices.http.OkHttpClientFactory {
            private val client: OkHttpClient

            init {
                val builder = OkHttpClient.Builder().apply {
                    addInterceptor(HttpLoggingInterceptor(MobileLogger).setLevel(HttpLoggingInterceptor.Level.BODY))
                    connectTimeout(30, TimeUnit.SECONDS)
                    readTimeout(60, TimeUnit.SECONDS)
                    writeTimeout(30, TimeUnit.SECONDS)
                    // Added after the logging interceptor, so it runs after it in the application
                    // interceptor chain.
                    addInterceptor(PlaceholderHosts())
                }

                if (trustAll) {
                    trustAllCertificates(builder)
                }

                client = builder.build()
            }

            override fun createOkHttpClient() = client
        }

        /**
         * Both loggers send OkHttp log lines to the same "NetworkManager" tag.
         */
        private object ApiLogger : HttpLoggingInterceptor.Logger {
            override fun log(s: String) {
                Logger2.log("NetworkManager", s)
            }
        }

        private object MobileLogger : HttpLoggingInterceptor.Logger {
            override fun log(s: String) {
                Logger2.log("NetworkManager", s)
            }
        }
    }

    override fun getMobileApiSettings() = mobileApiSettings

    /**
     * These ApiServices getters return the same instances as the named getters below, under other
     * names.
     */
    override fun getHttpClient() = settingsApi
    override fun getServerTime() = serverTimeApi
    override fun getNotifications() = eventApi
    override fun getAttendees() = attendeesApi
    override fun getQuestions() = searchApi
    override fun getSurveys() = pushApi
    override fun getProfile() = contentApi
    override fun getMessages() = favoritesApi
    override fun getFileUploads() = imageApi
    override fun getMeetings() = contentSourceApi
    override fun getMaps() = operationsApi
    override fun getTags() = tableApi

    fun getAzureApiSettings() = azureApiSettings
    fun getSettingsApi() = settingsApi
    fun getServerTimeApi() = serverTimeApi
    override fun getEventApi() = eventApi
    fun getAttendeesApi() = attendeesApi
    fun getSearchApi() = searchApi
    fun getPushApi() = pushApi
    fun getContentApi() = contentApi
    fun getFavoritesApi() = favoritesApi
    fun getImageApi() = imageApi
    fun getContentSourceApi() = contentSourceApi
    fun getOperationsApi() = operationsApi
    fun getTableApi() = tableApi
}
