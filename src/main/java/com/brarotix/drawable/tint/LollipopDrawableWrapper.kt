/*
 * Returns a drawable that already implements WrappedDrawable unchanged and wraps any other one
 * through DrawableCompat.
 */
package com.brarotix.drawable.tint

import android.graphics.drawable.Drawable
import android.support.v4.graphics.drawable.WrappedDrawable
import android.support.v4.graphics.drawable.DrawableCompat

class LollipopDrawableWrapper : DrawableWrapper() {

    override fun wrap(drawable: Drawable) = if (drawable is WrappedDrawable) drawable else DrawableCompat.wrap(drawable)

}
