/*
 * Keeps a tint list and a tint mode for the compound drawables and applies them again whenever
 * either one is set. Each drawable is wrapped by DrawableCompat and tinted that way.
 */
package com.brarotix.core.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.brarotix.tint.api.CompoundDrawableTintable

/**
 * A text view whose compound drawables take a tint below API 24 too.
 */
open class CompatTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr), CompoundDrawableTintable {

    private var compoundTint: ColorStateList? = null
    private var compoundTintMode: PorterDuff.Mode? = null

    override fun setSupportCompoundDrawableTintList(colors: ColorStateList?) {
        compoundTint = colors
        applyCompoundTint()
    }

    override fun setSupportCompoundDrawableTintMode(tintMode: PorterDuff.Mode) {
        compoundTintMode = tintMode
        applyCompoundTint()
    }

    private fun applyCompoundTint() {
        // This holds the relative drawables in the order start, top, end, bottom, and an empty
        // slot stays null.
        val drawables = compoundDrawablesRelative
        val tinted = arrayOfNulls<Drawable>(4)
        for (i in 0 until 4) {
            tinted[i] = drawables[i]?.let { tint(it) }
        }
        // This runs only from the two setters, so it tints the drawables present at that moment,
        // and each is given its intrinsic size as bounds.
        setCompoundDrawablesRelativeWithIntrinsicBounds(tinted[0], tinted[1], tinted[2], tinted[3])
    }

    private fun tint(drawable: Drawable): Drawable {
        // mutate keeps the tint from reaching other views that share this drawable's state.
        val wrapped = DrawableCompat.wrap(drawable.mutate())
        DrawableCompat.setTintList(wrapped, compoundTint)
        // While no mode has been set, the drawable keeps its own mode.
        compoundTintMode?.let { DrawableCompat.setTintMode(wrapped, it) }
        return wrapped
    }
}
