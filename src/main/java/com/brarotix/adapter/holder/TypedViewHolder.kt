package com.brarotix.adapter.holder

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * A view holder that keeps its item view under the view's own type.
 */
open class TypedViewHolder<out V : View>(val view: V) : RecyclerView.ViewHolder(view)
