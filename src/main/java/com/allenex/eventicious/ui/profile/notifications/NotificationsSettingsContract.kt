/*
 * Declares the parts of the notification settings screen and how they talk to each other. The View
 * renders states and switches, and the Presenter takes lifecycle and user actions from it. The
 * Model loads and saves a NotificationsSettings, and the Router leaves the screen. Calls flow from
 * View to Presenter to Model and back.
 */
package com.allenex.eventicious.ui.profile.notifications

import com.allenex.eventicious.api.model.user.NotificationsSettings
import io.reactivex.Completable
import io.reactivex.Single

interface NotificationsSettingsContract {

    interface View {

        fun showLoading()

        fun showContent()

        fun showLoadError()

        fun showSaveError()

        fun showEmail(email: String, enabled: Boolean)

        fun hideEmail()

        fun showPhone(phone: String, enabled: Boolean)

        fun hidePhone()

        fun setPushEnabled(enabled: Boolean)
    }

    interface Presenter {

        fun attachView(view: NotificationsSettingsContract.View)

        fun detachView()

        fun applySettings(emailEnabled: Boolean, smsEnabled: Boolean, pushEnabled: Boolean)

        fun retry()
    }

    interface Router {

        fun goBack()
    }

    interface NotificationsSettingsModel {

        fun save(settings: NotificationsSettings): Completable

        fun load(): Single<NotificationsSettings>
    }
}
