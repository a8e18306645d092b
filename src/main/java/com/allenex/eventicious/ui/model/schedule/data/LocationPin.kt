/*
 * Parcelable pin holding an id and an integer type; @Parcelize generates the parceling code.
 */
package com.allenex.eventicious.ui.model.schedule.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LocationPin(val id: Long,
                       val type: Int)
    : Parcelable {
    companion object
}
