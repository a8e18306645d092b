/*
 * Describes the notification settings screen as a parcelable flow key that carries an email and a
 * phone. It builds its view on demand by wiring a fresh model, router and presenter into a
 * NotificationsSettingsView.
 */
package com.allenex.eventicious.ui.profile.notifications

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.eventicious.getAppComponent
import com.allenex.eventicious.ui.common.ViewCreator
import ooo.shpyu.R

class NotificationsSettingsScreen(

    private val email: String?,

    private val phone: String?

) : flow.ClassKey(), Parcelable, ViewCreator {

    /**
     * Each call makes a new presenter, so no state carries over between created views; the email
     * and phone decide which rows are shown.
     */
    override fun createView(context: Context): View {
        val appComponent = context.getAppComponent()
        val model = NotificationsSettingsModelImpl(appComponent)
        val router = NotificationsSettingsRouterImpl(context)
        val presenter = NotificationsSettingsPresenter(model, router, email, phone)
        val view = NotificationsSettingsView(context).also {
            it.id = R.id.notifications_settings
            it.setPresenter(presenter)
        }
        return view
    }

    override fun describeContents(): Int = 0

    /**
     * Email is written before phone, and createFromParcel reads them back in that same order; null
     * values pass through.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(email)
        writeString(phone)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<NotificationsSettingsScreen> = ScreenCreator()
    }

    class ScreenCreator : Parcelable.Creator<NotificationsSettingsScreen> {

        override fun createFromParcel(`in`: Parcel): NotificationsSettingsScreen = `in`.run {
            NotificationsSettingsScreen(
                    readString(),
                    readString()
            )
        }

        override fun newArray(size: Int): Array<NotificationsSettingsScreen?> = arrayOfNulls(size)
    }
}
