/*
 * Declares the account and session calls: password and social sign-in, quickstart and PIN codes,
 * registration, profile lookup and update, notification settings, password change and recovery,
 * and logout. Calls that yield data return Single. logout, clearSession, changePassword and
 * updateNotificationsSettings return Completable, which signals only completion or an error.
 */
package com.allenex.eventicious.api

import com.google.gson.JsonObject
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
import io.reactivex.Completable
import io.reactivex.Single

interface ProfileService {
	fun logout(): Completable

	fun requestPasswordRecovery(email: String): Single<String>

    fun searchProfiles(eventId: Long, query: String): Single<List<ProfileSearchItem>>

    /**
     * Reads quickstart info for the same event, user and code that postQuickstart submits.
     */
    fun getQuickstartInfo(eventId: Long, userId: Long, code: String): Single<QuickstartInfo>

    fun postQuickstart(eventId: Long, userId: Long, code: String): Single<QuickstartResponse>

    /**
     * The e-mail may be null: a Facebook sign-in gives none.
     */
    fun loginSocial(
        eventId: Long,
        socialNetwork: String,
        socialId: String,
        accessToken: String,
        email: String?
    ): Single<SocialAuthResponse>

    fun getPinStatus(eventId: Long, code: String): Single<PinStatus>

    fun updateNotificationsSettings(settings: NotificationsSettings): Completable

    fun register(request: RegistrationRequest): Single<RegistrationResponse>

    /**
     * Takes the profile as a raw Gson JsonObject rather than a typed model, and answers with a
     * Profile.
     */
    fun updateProfile(profile: JsonObject): Single<Profile>

    /**
     * Takes the id as a String, unlike the Long ids used elsewhere in this interface.
     */
    fun getProfileById(id: String): Single<Profile>

    fun changePassword(oldPassword: String, newPassword: String): Completable

    fun clearSession(): Completable

    fun getNotificationsSettings(): Single<NotificationsSettings>

    fun login(eventId: Long, password: String): Single<AuthResponse>
}
