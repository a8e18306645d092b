/*
 * Adapter item that carries only a dimension resource id and turns it into a pixel offset when
 * asked.
 */
package com.brarotix.adapter.offset

import android.content.Context
import com.brarotix.adapter.AdapterItem

class OffsetItem(private val dimenResId: Int) : AdapterItem {

    fun resolveOffset(context: Context) = context.resources.getDimensionPixelOffset(dimenResId)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as OffsetItem
        // Two items built from the same id are equal, and their hash is that id.
        return dimenResId == other.dimenResId
    }

    override fun hashCode() = dimenResId

}
