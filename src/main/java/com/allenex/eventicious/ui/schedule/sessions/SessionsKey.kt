/*
 * Parcelable screen key that builds the sessions view for an event and a context id. createView
 * picks an interactor by Type, wires it with a router into SessionsPresenterImpl, and attaches
 * that presenter to a new SessionsLayout. The key's three fields are parcelled and compared as one
 * value.
 */
package com.allenex.eventicious.ui.schedule.sessions

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.eventicious.getAppComponent
import com.allenex.eventicious.ui.common.Screen
import com.allenex.eventicious.ui.common.ViewCreator
import com.allenex.eventicious.ui.schedule.ScheduleRouterImpl
import com.allenex.eventicious.utils.DeviceInfo
import java.util.Objects

@Screen
class SessionsKey(private val eventId: Long,
                  private val contextId: Long,
                  private val type: Type
) : Parcelable, ViewCreator {

    override fun createView(context: Context): View {
        val appComponent = context.getAppComponent()
        val database = appComponent.database
        // TAG uses ScheduleSessionsInteractor, whose constructor takes the tags repository before
        // the locations repository, so its argument list differs from the LOCATION branch.
        val interactor = when (type) {
            Type.LOCATION -> SessionsInteractorImpl(
                    eventId, contextId, DeviceInfo.getAndroidId(context),
                    database.sessionsRepository, database.profilesRepository,
                    database.advertisementsRepository, database.locationsRepository,
                    appComponent.favoritesServices.favoritesInteractor,
                    appComponent.analytics)

            Type.TAG -> ScheduleSessionsInteractor(
                    eventId, contextId, DeviceInfo.getAndroidId(context),
                    database.sessionsRepository, database.profilesRepository,
                    database.advertisementsRepository, database.tagsRepository,
                    database.locationsRepository, appComponent.favoritesServices.favoritesInteractor,
                    appComponent.analytics)
        }
        val router = ScheduleRouterImpl(context)
        val presenter = SessionsPresenterImpl(interactor, router)

        val layout = SessionsLayout(context)
        layout.setPresenter(presenter)
        return layout
    }

    class SessionsKeyCreator : Parcelable.Creator<SessionsKey> {
        override fun createFromParcel(parcel: Parcel): SessionsKey {
            // Fields are read in the same order writeToParcel writes them. Type.valueOf throws
            // when the stored name matches no constant, so renaming a Type breaks the restoring of
            // older parcels.
            return SessionsKey(parcel.readLong(), parcel.readLong(), Type.valueOf(parcel.readString()))
        }

        override fun newArray(size: Int): Array<SessionsKey?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is SessionsKey) {
            return false
        }

        // Equality covers all three fields and matches hashCode, so two keys for the same screen
        // compare equal.
        return eventId == other.eventId &&
                contextId == other.contextId &&
                type == other.type
    }

    override fun hashCode(): Int {
        return Objects.hash(eventId, contextId, type)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(eventId)
        parcel.writeLong(contextId)
        // The enum is written by name, not by ordinal.
        parcel.writeString(type.name)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<SessionsKey> = SessionsKeyCreator()
    }

    enum class Type {
        LOCATION, TAG
    }
}
