/*
 * Builds a photo view for a contact from a title and a photo string. It saves both to a Parcel so
 * the screen can be rebuilt later.
 */
package com.allenex.eventicious.ui.profile

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.allenex.eventicious.getAppComponent
import com.allenex.eventicious.ui.common.Screen
import com.allenex.eventicious.ui.common.ViewCreator

@Screen
class ContactHeaderScreen(private val title: String,
                          private val photo: String) : ViewCreator {

    override fun createView(context: Context): View {
        val appComponent = context.getAppComponent()

        // The source gets data provider and media access along with the title and photo, and the
        // presenter wraps it before being handed to the view.
        val presenter = PhotoPresenter(PhotoSourceImpl(appComponent.dataProvider, appComponent.media, title, photo))
        val view = PhotoView(context)
        view.setPresenter(presenter)
        return view
    }

    override fun describeContents() = 0

    /**
     * The title is written first and the photo second, which is the order createFromParcel reads
     * them in.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(photo)
    }

    class ParcelCreator : Parcelable.Creator<ContactHeaderScreen> {
        override fun createFromParcel(parcel: Parcel): ContactHeaderScreen {
            return ContactHeaderScreen(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<ContactHeaderScreen?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * Android's Parcel looks for this static CREATOR field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ContactHeaderScreen> = ParcelCreator()
    }
}
