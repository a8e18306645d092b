package com.allenex.eventicious.ui.profile.notifications

import android.content.Context
import com.allenex.eventicious.ui.UiServices

class NotificationsSettingsRouterImpl(

    private val context: Context

) : NotificationsSettingsContract.Router {

    /**
     * Closes this screen through the host's back handling; used after a successful save.
     */
    override fun goBack() {
        UiServices.from(context).pickerHost.onBackPressed()
    }
}
