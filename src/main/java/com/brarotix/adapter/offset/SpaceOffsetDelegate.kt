/*
 * Shows an OffsetItem as an empty Space view whose minimum height is the item's pixel offset.
 */
package com.brarotix.adapter.offset

import android.view.ViewGroup
import android.widget.Space
import com.brarotix.adapter.AdapterDelegate
import com.brarotix.adapter.holder.TypedViewHolder

class SpaceOffsetDelegate : AdapterDelegate<TypedViewHolder<Space>, OffsetItem>() {

    override fun createHolder(parent: ViewGroup) = TypedViewHolder(Space(parent.context))

    override fun bindItem(holder: TypedViewHolder<Space>, item: OffsetItem) {
        // The offset is read again on every bind, so a recycled holder takes the new item's
        // height.
        holder.view.minimumHeight = item.resolveOffset(holder.view.context)
    }

}
