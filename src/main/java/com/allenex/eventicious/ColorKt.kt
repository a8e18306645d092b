/*
 * Parses colour text into a Color by dropping every non-hex character and choosing a layout by the
 * count of digits left: 3 and 6 digits get full alpha, while 4 and 8 carry their own. Null or
 * empty input returns null silently, and other lengths or exceptions return null after logging.
 * The int helpers format packed colours and replace their alpha.
 */
@file:JvmName("ColorKt")

package com.allenex.eventicious

import com.allenex.eventicious.logging.Logger2
import java.util.Locale

fun String?.toColor(): Color? {

    if (this == null || isEmpty()) {
        return null
    }

    return try {

        // Strip everything that is not a hex digit

        val nonAlphaSequence = "[^a-fA-F0-9]*".toRegex()
        // Only the digits decide the result, so "#F0A" and "F0A" parse alike; text with no hex
        // digits left gives length 0 and falls to the else branch.
        val string = nonAlphaSequence.replace(this, "")

        when (string.length) {

            3 -> {

                // #RGB, each digit is doubled

                val r = string.substring(0, 1).toInt(16) * 0x11
                val g = string.substring(1, 2).toInt(16) * 0x11
                val b = string.substring(2, 3).toInt(16) * 0x11

                // For "F0A": r = 0xFF, g = 0x00 and b = 0xAA, giving 0xFFFF00AA.
                Color(packRgb(r, g, b))

            }

            4 -> {

                // #ARGB, each digit is doubled

                val a = string.substring(0, 1).toInt(16) * 0x11
                val r = string.substring(1, 2).toInt(16) * 0x11
                val g = string.substring(2, 3).toInt(16) * 0x11
                val b = string.substring(3, 4).toInt(16) * 0x11

                Color(packArgb(a, r, g, b))

            }

            6 -> {

                // #RRGGBB

                val r = string.substring(0, 2).toInt(16)
                val g = string.substring(2, 4).toInt(16)
                val b = string.substring(4, 6).toInt(16)

                // For "1E90FF" the result is 0xFF1E90FF.
                Color(packRgb(r, g, b))

            }

            8 -> {

                // #AARRGGBB

                val a = string.substring(0, 2).toInt(16)
                val r = string.substring(2, 4).toInt(16)
                val g = string.substring(4, 6).toInt(16)
                val b = string.substring(6, 8).toInt(16)

                // Alpha comes first, so "80FF0000" gives 0x80FF0000.
                Color(packArgb(a, r, g, b))

            }

            else -> {

                Logger2.warn("Color", "Unsupported color format %s", this)
                null

            }

        }

    } catch (ex: Exception) {

        // Any exception is logged with the input and turned into null, so callers only ever see
        // null on failure.
        Logger2.error("Color", "Unable to parse color %s", ex, this)
        null

    }
}

fun Int.toHexString(): String {
    // %08X prints negative ints as their unsigned bits, so 0xFF112233 becomes "#FF112233";
    // Locale.US keeps the digits ASCII.
    return String.format(Locale.US, "#%08X", this)
}

fun Int.withAlpha(factor: Float): Int {

    // For a factor in 0..1 the alpha fits one byte; the value is truncated, so 0.5 gives 127.
    val alpha = (255 * factor).toInt()

    // Keeps the RGB bits and replaces only the alpha: 0xFF336699 with 0.5 becomes 0x7F336699.
    return (this and 0x00FFFFFF) or (alpha shl 24)

}

/**
 * Each component is expected in 0..255, so no bits spill into its neighbour.
 */
private fun packRgb(r: Int, g: Int, b: Int) =
    (0xFF shl 24) or (r shl 16) or (g shl 8) or b

private fun packArgb(a: Int, r: Int, g: Int, b: Int) =
    (a shl 24) or (r shl 16) or (g shl 8) or b

/**
 * Same rules as toColor, for callers that pass the text as an argument.
 */
fun parseColor(value: String?): Color? = value.toColor()
