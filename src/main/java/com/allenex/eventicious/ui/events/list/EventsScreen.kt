/*
 * Builds the events list screen and can be parceled. createView wires one list view to two
 * presenters, one for events and one for search, and both share a single router for opening an
 * event. Because the screen has no fields, parceling carries only a marker int, which
 * createFromParcel checks before creating a new instance.
 */
package com.allenex.eventicious.ui.events.list

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.eventicious.getAppComponent
import com.allenex.eventicious.ui.common.Screen
import com.allenex.eventicious.ui.common.ViewCreator
import ooo.shpyu.R

@Screen
class EventsScreen : flow.ClassKey(), Parcelable, ViewCreator {

    override fun createView(context: Context): View {
        val appComponent = context.getAppComponent()

        // The events source takes the whole app component, while the search model is given each
        // service it needs.
        val dataSource = EventsDataSource(appComponent)
        val searchModel = SearchModel(appComponent.configurationManager,
                                      appComponent.apiClient.eventsApi(),
                                      appComponent.database.eventDao(),
                                      appComponent.auth.account(),
                                      appComponent.auth.session(),
                                      appComponent.analytics)
        // A single router serves both presenters, so opening an event from the list or from search
        // takes the same path.
        val eventOpener = EventRouter(context)

        val listView = EventsListView(context)

        // A fixed id lets Android save and restore the list view's state.
        listView.id = R.id.events
        listView.setPresenters(EventsPresenter(dataSource, eventOpener),
                   SearchPresenter(searchModel, eventOpener))

        return listView
    }

    override fun hasToolbar() = true

    override fun describeContents() = 0

    // The screen has no state; a single marker is written instead
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    class ParcelCreator : Parcelable.Creator<EventsScreen> {
        override fun createFromParcel(parcel: Parcel): EventsScreen? {
            // A zero marker yields null; writeToParcel always writes 1.
            return if (parcel.readInt() != 0) EventsScreen() else null
        }

        override fun newArray(size: Int): Array<EventsScreen?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * Android's Parcel looks for this static CREATOR field.
         */
        @JvmField val CREATOR: Parcelable.Creator<EventsScreen> = ParcelCreator()
    }
}
