/*
 * Describes one event as a list item that can be passed through an Android Parcel. writeToParcel
 * writes the fields in a fixed order, and Creator reads them back in exactly that order, so any
 * change to one must be mirrored in the other. Dates and the color go through Java serialization,
 * while theme and visibility travel as their enum constant names.
 */
package com.allenex.eventicious.ui.model.events

import android.os.Parcel
import android.os.Parcelable
import com.allenex.eventicious.Color
import com.allenex.eventicious.db.entities.EventInfo
import com.brarotix.adapter.AdapterItem
import java.util.Date

data class EventItem(
        val id: Long,
        val title: String?,
        val location: String?,
        val status: String?,
        val startTime: Date?,
        val endTime: Date?,
        val icon: String?,
        val thumbnail: String?,
        val color: Color?,
        val theme: EventInfo.Theme,
        val visibility: EventInfo.Visibility) : Parcelable, AdapterItem {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(title)
        dest.writeString(location)
        dest.writeString(status)
        dest.writeSerializable(startTime)
        dest.writeSerializable(endTime)
        dest.writeString(icon)
        dest.writeString(thumbnail)
        dest.writeSerializable(color)
        // Creator turns these names back into constants with valueOf, so each written name must
        // still match a constant of the enum.
        dest.writeString(theme.name)
        dest.writeString(visibility.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventItem> = Creator()
    }

    class Creator : Parcelable.Creator<EventItem> {
        override fun createFromParcel(source: Parcel): EventItem {
            return EventItem(
                    id = source.readLong(),
                    title = source.readString(),
                    location = source.readString(),
                    status = source.readString(),
                    startTime = source.readSerializable() as Date?,
                    endTime = source.readSerializable() as Date?,
                    icon = source.readString(),
                    thumbnail = source.readString(),
                    color = source.readSerializable() as Color?,
                    theme = EventInfo.Theme.valueOf(source.readString()),
                    visibility = EventInfo.Visibility.valueOf(source.readString()))
        }

        override fun newArray(size: Int): Array<EventItem?> = arrayOfNulls(size)
    }
}
