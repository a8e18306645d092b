/*
 * Holds an attendee's header data: name parts, company, position, two image strings and an
 * authorization flag. It can be passed through a Parcel.
 */
package com.allenex.eventicious.ui.model.attendee.header

import android.os.Parcel
import android.os.Parcelable

data class AttendeeHeaderData(val firstName: String?,
                              val lastName: String?,
                              val company: String?,
                              val position: String?,
                              val image: String?,
                              val originalImage: String?,
                              val isAuthorized: Boolean) : Parcelable {

    override fun describeContents() = 0

    /**
     * Fields are written in constructor order, and the creator reads them back by position, so a
     * reorder on either side breaks restore.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(company)
        parcel.writeString(position)
        parcel.writeString(image)
        parcel.writeString(originalImage)
        // The flag is stored as 1 or 0, and any nonzero value reads back as true.
        parcel.writeInt(if (isAuthorized) 1 else 0)
    }

    class ParcelCreator : Parcelable.Creator<AttendeeHeaderData> {
        override fun createFromParcel(parcel: Parcel): AttendeeHeaderData {
            // The six strings are read in the order they were written, followed by the flag.
            return AttendeeHeaderData(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                    parcel.readString(), parcel.readString(), parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<AttendeeHeaderData?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AttendeeHeaderData> = ParcelCreator()
    }

}
