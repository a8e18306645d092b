/*
 * Draws an optional drawable in place of a span of text, taking the drawable's intrinsic width and
 * centring it on the text's vertical middle.
 */
package com.allenex.eventicious.ui.common.widget.layout

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

class DrawableSpan(private val drawable: Drawable?): ReplacementSpan() {

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // With no drawable the span takes up no width.
        return drawable?.intrinsicWidth ?: 0
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        drawable?.let {
            val intrinsicWidth = Math.min(drawable.intrinsicWidth, bottom - top)
            // The centre sits above the baseline y by half of the distance between ascent and
            // descent.
            val transitionY = (y - Math.abs(paint.descent() + paint.ascent()) / 2).toInt()

            drawable.setBounds(x.toInt(), transitionY - intrinsicWidth / 2, x.toInt() + intrinsicWidth, transitionY + intrinsicWidth / 2)
            drawable.draw(canvas)
        }
    }
}
