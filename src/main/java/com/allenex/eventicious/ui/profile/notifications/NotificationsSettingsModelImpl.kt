/*
 * Passes loads and saves straight to the profile service taken from the app component's API
 * client, with no caching or threading; the presenter chooses the schedulers.
 */
package com.allenex.eventicious.ui.profile.notifications

import com.allenex.eventicious.App
import com.allenex.eventicious.api.model.user.NotificationsSettings
import io.reactivex.Completable
import io.reactivex.Single

class NotificationsSettingsModelImpl(

    appComponent: App.AppComponent

) : NotificationsSettingsContract.NotificationsSettingsModel {

    private val repository = appComponent.apiClient.profileService

    override fun save(settings: NotificationsSettings): Completable = repository.updateNotificationsSettings(settings)

    override fun load(): Single<NotificationsSettings> = repository.getNotificationsSettings()
}
