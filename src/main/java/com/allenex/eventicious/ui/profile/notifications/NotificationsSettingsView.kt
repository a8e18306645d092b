/*
 * Renders the notification settings screen: switches for email, SMS and push, a loading and error
 * view, and an apply button. Appearing attaches the presenter, which loads and calls back into the
 * show and hide methods; disappearing detaches it. Content and button sit at zero alpha while
 * loading or after a load failure and fade in once settings arrive. A save failure re-enables the
 * button and shows a dialog.
 */
package com.allenex.eventicious.ui.profile.notifications

import android.content.Context
import android.support.constraint.Group
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.FrameLayout
import com.allenex.eventicious.services.analytics.ScreenNameProvider
import com.allenex.eventicious.system.DialogListeners
import com.allenex.eventicious.ui.common.utils.ViewAnimations
import com.allenex.eventicious.ui.common.transition.ViewLifecycle
import com.allenex.eventicious.ui.common.view.LoadingView
import com.allenex.eventicious.ui.common.widget.ProgressButton
import ooo.shpyu.R

/**
 * Wraps the context in the profile edit theme before inflating, so the inflated layout is styled
 * with that theme.
 */
class NotificationsSettingsView constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(ContextThemeWrapper(context, R.style.Eventicious_Theme_Profile_Edit), attrs, defStyleAttr), ScreenNameProvider, ViewLifecycle, NotificationsSettingsContract.View {

    private val contentContainer: View

    private val loadingView: LoadingView

    private val emailSwitch: SwitchCompat

    private val smsSwitch: SwitchCompat

    private val pushSwitch: SwitchCompat

    private val emailGroup: Group

    private val smsGroup: Group

    private val applyButton: ProgressButton

    /**
     * Set by setPresenter after construction and null until then, so clicks before that are
     * ignored.
     */
    private var presenter: NotificationsSettingsContract.Presenter? = null

    init {
        View.inflate(this.context, R.layout.v_notifications_settings, this)

        contentContainer = findViewById(R.id.notification_settings_content_container)

        loadingView = findViewById<LoadingView>(R.id.notification_settings_loading).apply {
            // Tapping the loading view, including in its error state, asks the presenter to load
            // again.
            setOnClickListener { presenter?.retry() }
        }

        emailSwitch = findViewById(R.id.notifications_email_switcher)

        smsSwitch = findViewById(R.id.notifications_sms_switcher)

        pushSwitch = findViewById(R.id.notifications_push_switcher)

        emailGroup = findViewById(R.id.notification_group_email)
        smsGroup = findViewById(R.id.notification_group_sms)

        applyButton = findViewById<ProgressButton>(R.id.notifications_settings_apply).apply {
            // Progress shows and the button stops taking clicks, so a second save can't start;
            // only showSaveError restores it, since success leaves the screen.
            setOnClickListener {
                showProgress()
                isClickable = false
                presenter?.applySettings(emailSwitch.isChecked, smsSwitch.isChecked, pushSwitch.isChecked)
            }
        }
    }

    fun setPresenter(presenter: NotificationsSettingsContract.Presenter) {
        this.presenter = presenter
    }

    override fun getScreenName(): String = "Profile: Notifications settings"

    override fun onViewAppeared() {
        // Attaching triggers the load, so setPresenter must run before the view appears.
        presenter?.attachView(this)
    }

    override fun onViewDisappearing() {
        // Detaching cancels pending load and save work.
        presenter?.detachView()
    }

    override fun showEmail(email: String, enabled: Boolean) {
        emailSwitch.text = email
        emailSwitch.isChecked = enabled
        emailGroup.visibility = View.VISIBLE
    }

    override fun hideEmail() {
        // Unchecked so the hidden channel is read as disabled when settings are applied.
        emailSwitch.isChecked = false
        emailGroup.visibility = View.GONE

    }

    override fun showPhone(phone: String, enabled: Boolean) {
        smsSwitch.text = phone
        smsSwitch.isChecked = enabled
        smsGroup.visibility = View.VISIBLE
    }

    override fun hidePhone() {
        smsSwitch.isChecked = false
        smsGroup.visibility = View.GONE
    }

    override fun setPushEnabled(enabled: Boolean) {
        pushSwitch.isChecked = enabled
    }

    override fun showContent() {
        ViewAnimations.fadeIn(contentContainer)
        ViewAnimations.fadeIn(applyButton)
        loadingView.visibility = View.GONE
    }

    override fun showLoadError() {
        // Content stays invisible while the error shows, and the loading animation is stopped
        // first.
        contentContainer.alpha = 0f
        applyButton.alpha = 0f
        loadingView.stopLoading()
        loadingView.showError()
        loadingView.visibility = View.VISIBLE
    }

    override fun showSaveError() {
        applyButton.hideProgress()
        applyButton.isClickable = true
        AlertDialog.Builder(context)
                .setMessage(R.string.error_api)
                .setPositiveButton(R.string.common_ok, DialogListeners.getDismissListener())
                .show()
    }

    /**
     * Clears any earlier error, so a retry from the error state returns to the loading state.
     */
    override fun showLoading() {
        loadingView.startLoading()
        loadingView.hideError()
        loadingView.visibility = View.VISIBLE
        contentContainer.alpha = 0f
        applyButton.alpha = 0f
    }
}
