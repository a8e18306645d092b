package com.brarotix.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

/**
 * Creates and binds the view holders of one kind of item.
 */
abstract class AdapterDelegate<VH : RecyclerView.ViewHolder, T : AdapterItem> {

    abstract fun createHolder(parent: ViewGroup): VH

    abstract fun bindItem(holder: VH, item: T)
}
