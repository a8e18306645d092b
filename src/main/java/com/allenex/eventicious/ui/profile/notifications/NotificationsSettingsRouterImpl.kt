/*
 * Leaves the screen by sending a back press to the picker host found for the given context.
 */
package com.allenex.eventicious.ui.profile.notifications

import android.content.Context
import com.allenex.eventicious.ui.AppServices

class NotificationsSettingsRouterImpl(

    private val context: Context

) : NotificationsSettingsContract.Router {

    override fun goBack() {
        AppServices.get(context).pickerHost.onBackPressed()
    }
}
