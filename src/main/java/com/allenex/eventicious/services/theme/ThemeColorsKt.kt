/*
 * Maps a Theme to a resolved color int. The normal color is the dark resource for DARK and white
 * for every other value, and the inverted color swaps the two.
 */
package com.allenex.eventicious.services.theme

import android.content.Context
import android.support.v4.content.ContextCompat
import com.allenex.eventicious.api.model.Theme
import ooo.shpyu.R

fun Theme.getThemeColor(context: Context) = when (this) {
    Theme.DARK -> ContextCompat.getColor(context, R.color.dark)
    else -> ContextCompat.getColor(context, R.color.white)
}

fun Theme.getInvertedThemeColor(context: Context) = when (this) {
    Theme.DARK -> ContextCompat.getColor(context, R.color.white)
    else -> ContextCompat.getColor(context, R.color.dark)
}
