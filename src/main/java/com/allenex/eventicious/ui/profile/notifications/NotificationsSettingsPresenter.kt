/*
 * Drives the screen: attaching a view starts a load, the result fills the switches, and applying
 * settings saves them and leaves the screen on success. The view reference and both subscriptions
 * live here. detachView drops the view and cancels both subscriptions, and view callbacks go
 * through a null check, so results arriving after detach are ignored.
 */
package com.allenex.eventicious.ui.profile.notifications

import com.allenex.eventicious.api.model.user.NotificationsSettings
import io.reactivex.functions.Consumer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotificationsSettingsPresenter(

    private val model: NotificationsSettingsContract.NotificationsSettingsModel,

    private val router: NotificationsSettingsContract.Router,

    private val email: String?,

    private val phone: String?

) : NotificationsSettingsContract.Presenter {

    private var view: NotificationsSettingsContract.View? = null

    private var saveDisposable: Disposable? = null

    private var loadDisposable: Disposable? = null

    override fun attachView(view: NotificationsSettingsContract.View) {
        this.view = view
        loadSettings()
    }

    override fun detachView() {
        view = null
        loadDisposable?.dispose()
        saveDisposable?.dispose()
    }

    override fun applySettings(emailEnabled: Boolean, smsEnabled: Boolean, pushEnabled: Boolean) {
        // Success leaves the screen through the router; only failure touches the view. The
        // NotificationsSettings constructor takes sms, email and push in that order.
        saveDisposable = model.save(NotificationsSettings(smsEnabled, emailEnabled, pushEnabled))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ router.goBack() }) { view?.showSaveError() }
    }

    override fun retry() = loadSettings()

    private fun showSettings(settings: NotificationsSettings) {
        // A load result that arrives after detachView is dropped here.
        val view = this.view ?: return
        // A null or blank email hides its row, and hideEmail also unchecks the switch, so a later
        // save sends false for that channel; the phone branch below works the same way.
        if (email.isNullOrBlank().not()) {
            view.showEmail(email!!, settings.emailEnabled)
        } else {
            view.hideEmail()
        }

        if (phone.isNullOrBlank().not()) {
            view.showPhone(phone!!, settings.smsEnabled)
        } else {
            view.hidePhone()
        }

        view.setPushEnabled(settings.pushEnabled)
        view.showContent()
    }

    private fun loadSettings() {
        view?.showLoading()
        // Cancels any load still running, so a retry never leaves two results racing to the view.
        loadDisposable?.dispose()
        loadDisposable = model.load()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { showSettings(it) }, Consumer { view?.showLoadError() })
    }
}
