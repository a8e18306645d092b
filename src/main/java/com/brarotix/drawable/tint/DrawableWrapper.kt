/*
 * Default wrapping: hands the drawable to DrawableCompat.wrap, and subclasses may override it.
 */
package com.brarotix.drawable.tint

import android.graphics.drawable.Drawable
import android.support.v4.graphics.drawable.DrawableCompat

open class DrawableWrapper {

    open fun wrap(drawable: Drawable): Drawable = DrawableCompat.wrap(drawable)

}
