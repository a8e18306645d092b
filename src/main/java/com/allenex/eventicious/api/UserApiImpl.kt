/*
 * Implements the profile and authentication calls as lazy RxJava sources. Each method wraps its
 * work in Single.fromCallable or Completable.fromAction, so nothing is sent until subscription,
 * and any thrown exception reaches the subscriber as onError. Every call builds a Request with a
 * method and a URL made from the client's scheme, its base host and a fixed path. It then hands
 * the request to ApiClient2, which either sends it bare or first writes a body (a JsonElement
 * through toString, any other object through Gson) and then returns or parses the JSON reply.
 */
package com.allenex.eventicious.api

import com.google.gson.JsonObject
import com.allenex.eventicious.api.exception.ApiException
import com.allenex.eventicious.api.exception.isUnauthorized
import com.allenex.eventicious.api.model.user.AuthException
import com.allenex.eventicious.api.model.user.AuthResponse
import com.allenex.eventicious.api.model.user.NotificationsSettings
import com.allenex.eventicious.api.model.user.PinStatus
import com.allenex.eventicious.api.model.user.Profile
import com.allenex.eventicious.api.model.user.ProfileSearchItem
import com.allenex.eventicious.api.model.user.QuickstartInfo
import com.allenex.eventicious.api.model.user.QuickstartResponse
import com.allenex.eventicious.api.model.user.RegistrationRequest
import com.allenex.eventicious.api.model.user.RegistrationResponse
import com.allenex.eventicious.api.model.user.SocialAuthResponse
import com.allenex.eventicious.utils.uri.QueryBuilder
import com.allenex.eventicious.network.MultipartBuilder
import com.allenex.eventicious.network.Request
import io.reactivex.Completable
import io.reactivex.Single
import java.io.File

/**
 * Holds only the shared client, and each method builds a fresh Request, so no request state
 * carries over between calls.
 */
class UserApiImpl(private val api: ApiClient2) : ProfileService {

    /**
     * Uploads the file at avatarPath as a multipart PUT to the avatar endpoint and emits the
     * imageUrl string from the JSON reply.
     */
    override fun requestPasswordRecovery(avatarPath: String) =
        Single.fromCallable {
            val request =
                Request().apply {
                    method = Request.Method.PUT
                    url = QueryBuilder()
                        .scheme(api.settings.scheme)
                        .host(api.settings.baseHost)
                        .path("api/mobile/profile/avatar")
                        .toString()
                    // The file is sent as one part named image with the fixed file name image.png,
                    // whatever avatarPath's own file name is.
                    body =
                            MultipartBuilder()
                                .addPart("image", "image.png", File(avatarPath).toFormPart())
                                .build()
                }

            // addAuthHeaders only executes the request and returns the body as a JsonElement; it
            // adds no headers itself.
            val response = api.addAuthHeaders(request)

            // If the reply is not an object or has no imageUrl, the Gson accessors throw and the
            // Single fails.
            return@fromCallable response.asJsonObject["imageUrl"].asString
        }

    /**
     * Sends a bodiless DELETE to the same avatar path used by the upload above and ignores the
     * reply. It completes once execute returns and fails if execute throws.
     */
    override fun logout() =
        Completable.fromAction {
            val request =
                Request().apply {
                    method = Request.Method.DELETE

                    url = QueryBuilder()
                        .scheme(api.settings.scheme)
                        .host(api.settings.baseHost)
                        .path("api/mobile/profile/avatar")
                        .toString()
                }

            api.execute(request)
        }

    /**
     * The token becomes the whole Authorization header value with nothing prepended, so the caller
     * must pass the value exactly as the server expects it.
     */
    override fun getProfileById(token: String) =
        Single.fromCallable {
            val request =
                Request().apply {
                    method = Request.Method.GET
                    addHeader("Authorization", token)

                    url = QueryBuilder()
                        .scheme(api.settings.scheme)
                        .host(api.settings.baseHost)
                        .path("api/mobile/profile")
                        .toString()
                }

            api.sendForType(request, Profile::class)
        }!!

    /**
     * Because changes is a JsonElement, ApiClient2 writes it with toString instead of Gson. Only
     * the keys present in changes are sent in the PUT body, and the reply is parsed as a Profile.
     */
    override fun updateProfile(changes: JsonObject) =
        Single.fromCallable {
            Request().apply {
                method = Request.Method.PUT

                url = QueryBuilder()
                    .scheme(api.settings.scheme)
                    .host(api.settings.baseHost)
                    .path("api/mobile/profile")
                    .toString()
            }.let { api.sendWithBodyForType(it, Profile::class, changes) }
        }!!

    /**
     * Posts eventId and the search text as one JSON object and expects a JSON array back. A reply
     * that is not an array makes asJsonArray throw, which fails the Single.
     */
    override fun searchProfiles(eventId: Long, query: String): Single<List<ProfileSearchItem>> =
        Single.fromCallable {
            val request = Request().apply {
                method = Request.Method.POST
                url = QueryBuilder()
                    .scheme(api.settings.scheme)
                    .host(api.settings.baseHost)
                    .path("api/mobile/auth/search")
                    .toString()
            }

            val body =
                JsonObject().apply {
                    addProperty("eventId", eventId)
                    addProperty("search", query)
                }

            api.sendWithBody(request, body).asJsonArray.parseList(ProfileSearchItem::class)
        }!!

    /**
     * RegistrationRequest is not a JsonElement, so ApiClient2 serializes it with a new default
     * Gson instance before the POST.
     */
    override fun register(request: RegistrationRequest) =
        Single.fromCallable {
            val httpRequest =
                Request().apply {
                    method = Request.Method.POST

                    url = QueryBuilder()
                        .scheme(api.settings.scheme)
                        .host(api.settings.baseHost)
                        .path("api/mobile/auth/register")
                        .toString()
                }

            api.sendWithBodyForType(httpRequest, RegistrationResponse::class, request)
        }!!

    /**
     * Posts eventId and attendeeId to the sendPin endpoint and returns the reply as PinStatus.
     * Here attendeeId is a String, while the quickstart calls take it as a Long.
     */
    override fun getPinStatus(eventId: Long, attendeeId: String) =
        Single.fromCallable {
            val request =
                Request().apply {
                    method = Request.Method.POST

                    url = QueryBuilder()
                        .scheme(api.settings.scheme)
                        .host(api.settings.baseHost)
                        .path("api/mobile/auth/sendPin")
                        .toString()
                }

            val body =
                JsonObject().apply {
                    addProperty("eventId", eventId)
                    addProperty("attendeeId", attendeeId)
                }

            api.sendWithBodyForType(request, PinStatus::class, body)
        }!!

    override fun login(eventId: Long, pin: String) =
        Single.fromCallable {
            val request =
                Request().apply {
                    method = Request.Method.POST

                    url = QueryBuilder()
                        .scheme(api.settings.scheme)
                        .host(api.settings.baseHost)
                        .path("api/mobile/auth")
                        .toString()
                }

            // Only ApiException is caught. An unauthorized one becomes an AuthException with the
            // message Invalid pin code and the original as its cause, so callers can tell a wrong
            // pin from other failures. Any other ApiException is rethrown unchanged, and other
            // exception types pass through untouched.
            try {
                val body =
                    JsonObject().apply {
                        addProperty("eventId", eventId)
                        addProperty("pin", pin)
                    }

                api.sendWithBodyForType(request, AuthResponse::class, body)
            } catch (e: ApiException) {
                if (e.isUnauthorized()) {
                    throw AuthException("Invalid pin code", e)
                } else {
                    throw e
                }
            }
        }!!

    /**
     * Posts the social login fields as one JSON object. A null email is added by Gson as a JSON
     * null member rather than being left out.
     */
    override fun loginSocial(eventId: Long, type: String, token: String, userId: String, email: String?) =
        Single.fromCallable {
            val httpRequest =
                Request().apply {
                    method = Request.Method.POST

                    url = QueryBuilder()
                        .scheme(api.settings.scheme)
                        .host(api.settings.baseHost)
                        .path("api/mobile/auth/social")
                        .toString()
                }

            val body =
                JsonObject().apply {
                    addProperty("eventId", eventId)
                    addProperty("type", type)
                    addProperty("token", token)
                    addProperty("userId", userId)
                    addProperty("email", email)
                }

            api.sendWithBodyForType(httpRequest, SocialAuthResponse::class, body)
        }!!

    /**
     * Sends an empty PUT to the withdraw path under profile and ignores the reply. It completes
     * when execute returns and fails if execute throws.
     */
    override fun clearSession() =
        Completable.fromAction {
            val request =
                Request().apply {
                    method = Request.Method.PUT

                    url = QueryBuilder()
                        .scheme(api.settings.scheme)
                        .host(api.settings.baseHost)
                        .path("api/mobile/profile/withdraw")
                        .toString()
                }

            api.execute(request)
        }

    /**
     * Sends a GET for the notification settings and parses the reply straight into
     * NotificationsSettings.
     */
    override fun getNotificationsSettings(): Single<NotificationsSettings> =
        Single.fromCallable {
            val httpRequest =
                Request().apply {
                    method = Request.Method.GET

                    url = QueryBuilder()
                        .scheme(api.settings.scheme)
                        .host(api.settings.baseHost)
                        .path("api/mobile/profile/notificationSettings")
                        .toString()
                }

            api.sendForType(httpRequest, NotificationsSettings::class)
        }!!

    /**
     * Writes the settings back with a PUT. sendWithBody serializes them with Gson and returns the
     * reply as JSON, but that result is dropped, so only a failure reaches the subscriber.
     */
    override fun updateNotificationsSettings(settings: NotificationsSettings) =
        Completable.fromAction {
            val httpRequest =
                Request().apply {
                    method = Request.Method.PUT

                    url = QueryBuilder()
                        .scheme(api.settings.scheme)
                        .host(api.settings.baseHost)
                        .path("api/mobile/profile/notificationSettings")
                        .toString()
                }

            api.sendWithBody(httpRequest, settings)
        }

    /**
     * Posts eventId and attendeeId with the caller's token as the Authorization header and parses
     * the reply as QuickstartResponse.
     */
    override fun postQuickstart(eventId: Long, attendeeId: Long, token: String): Single<QuickstartResponse> =
        Single.fromCallable {
            val httpRequest =
                Request().apply {
                    method = Request.Method.POST
                    addHeader("Authorization", token)

                    url = QueryBuilder()
                        .scheme(api.settings.scheme)
                        .host(api.settings.baseHost)
                        .path("api/mobile/auth/quickStart")
                        .toString()
                }

            val body =
                JsonObject().apply {
                    addProperty("eventId", eventId)
                    addProperty("attendeeId", attendeeId)
                }

            api.sendWithBodyForType(httpRequest, QuickstartResponse::class, body)
        }!!

    /**
     * Uses the same path as postQuickstart but as a GET, so the two ids travel as query parameters
     * instead of in a body. Each id is turned into text with toString, so 42 becomes 42.
     */
    override fun getQuickstartInfo(eventId: Long, attendeeId: Long, token: String): Single<QuickstartInfo> =
        Single.fromCallable {
            val httpRequest =
                Request().apply {
                    method = Request.Method.GET
                    addHeader("Authorization", token)

                    url = QueryBuilder()
                        .scheme(api.settings.scheme)
                        .host(api.settings.baseHost)
                        .path("api/mobile/auth/quickStart")
                        .param("eventId", eventId.toString())
                        .param("attendeeId", attendeeId.toString())
                        .toString()
                }

            api.sendForType(httpRequest, QuickstartInfo::class)
        }!!

    /**
     * Posts applicationId as a JSON body to the profile chown path with the given token as
     * Authorization. The reply body is read and discarded, so the Completable reports only success
     * or failure.
     */
    override fun changePassword(token: String, applicationId: String) =
        Completable.fromAction {
            val request =
                Request().apply {
                    method = Request.Method.POST
                    addHeader("Authorization", token)

                    url = QueryBuilder()
                        .scheme(api.settings.scheme)
                        .host(api.settings.baseHost)
                        .path("api/mobile/profile/chown")
                        .toString()
                }

            val body =
                JsonObject().apply { addProperty("applicationId", applicationId) }

            api.sendWithBody(request, body)
        }

}
