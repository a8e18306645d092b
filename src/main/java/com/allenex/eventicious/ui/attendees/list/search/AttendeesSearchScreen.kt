/*
 * Builds the search screen for either attendees or speakers and can be saved to and restored from
 * a Parcel. The contact source passed in is mapped once, at construction, to a role and a search
 * type. createView hands off to createSearchView, which makes a SearchView and attaches a
 * controller built from app-component services. writeToParcel and ParcelCreator must keep the same
 * field order: the key first, then the source's enum name.
 */
package com.allenex.eventicious.ui.attendees.list.search

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.eventicious.db.entities.Attendee
import com.allenex.eventicious.getAppComponent
import com.allenex.eventicious.ui.attendees.details.ContactKey
import com.allenex.eventicious.ui.attendees.list.common.AttendeeSearchController
import com.allenex.eventicious.ui.attendees.list.common.AttendeeSearchSource
import com.allenex.eventicious.ui.common.ViewCreator
import com.allenex.eventicious.ui.search.Search
import com.allenex.eventicious.ui.search.SearchScreen
import com.allenex.eventicious.ui.search.SearchView
import com.allenex.eventicious.utils.DeviceInfo
import ooo.shpyu.R

class AttendeesSearchScreen(private val key: ViewCreator,
                            private val source: ContactKey.Source) : SearchScreen(key), Parcelable {

    /**
     * Both mappings use a when with no else branch, so a new Source constant needs a branch here
     * and in searchType.
     */
    private val role = when(source) {
        ContactKey.Source.ATTENDEE -> Attendee.Role.ATTENDEE
        ContactKey.Source.SPEAKER -> Attendee.Role.SPEAKER
    }

    private val searchType = when (source) {
        ContactKey.Source.ATTENDEE -> Search.Type.ATTENDEE
        ContactKey.Source.SPEAKER -> Search.Type.SPEAKER
    }

    override fun createView(context: Context): View = createSearchView(context)

    fun createSearchView(context: Context): SearchView {
        val searchView = SearchView(context)
        // A fixed id lets Android save and restore this view's state when it is recreated.
        searchView.id = R.id.search
        searchView.setPresenter(createPresenter(context))
        return searchView
    }

    private fun createPresenter(context: Context) : AttendeeSearchController {
        val appComponent = context.getAppComponent()

        // Besides role and search type, the source gets event, favorites and database access,
        // analytics, and the device's Android id.
        val dataSource = AttendeeSearchSource(
                role,
                searchType,
                appComponent.eventsStorage.eventController,
                appComponent.favorites.remoteSource,
                appComponent.database.attendeeDao(),
                appComponent.database.userDao(),
                appComponent.analytics,
                DeviceInfo.getAndroidId(appComponent.context)
        )

        // The opener receives the raw source rather than the derived role, while the placeholder
        // text is the same for attendees and speakers.
        return AttendeeSearchController(dataSource, ContactOpener(context, source), R.string.attendees_search_placeholder)
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // createFromParcel reads the values back by position, so this order must match it.
        parcel.writeParcelable(key, flags)
        parcel.writeString(source.name)
    }

    class ParcelCreator : Parcelable.Creator<AttendeesSearchScreen> {
        override fun createFromParcel(parcel: Parcel): AttendeesSearchScreen {
            // enumValueOf throws if the stored name matches no Source constant.
            return AttendeesSearchScreen(parcel.readParcelable(AttendeesSearchScreen::class.java.classLoader),
                    enumValueOf(parcel.readString()))
        }

        override fun newArray(size: Int): Array<AttendeesSearchScreen?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AttendeesSearchScreen> = ParcelCreator()
    }

}
