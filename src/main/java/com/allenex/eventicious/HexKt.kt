/*
 * Converts bytes to uppercase hex, two characters per byte with the high nibble first, so 0x0A and
 * 0xFF give "0AFF".
 */
@file:JvmName("HexKt")

package com.allenex.eventicious

private val HEX_DIGITS = "0123456789ABCDEF".toCharArray()

fun ByteArray.toHex(): String {

    val hex = CharArray(size * 2)

    for (i in indices) {

        // The mask undoes sign extension, so byte -1 becomes 255 and gives "FF".
        val v = 0xFF and (get(i).toInt())

        hex[i * 2] = HEX_DIGITS[v.ushr(4)]
        hex[i * 2 + 1] = HEX_DIGITS[v and 0xF]

    }

    return String(hex)

}
