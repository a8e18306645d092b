/*
 * A Parcelable wrapper for a single map id, generated by @Parcelize.
 */
package com.allenex.eventicious.ui.model.schedule.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LocationMapId(val mapId: Long) : Parcelable
