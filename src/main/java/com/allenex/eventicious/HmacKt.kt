/*
 * Returns the raw HMAC-SHA1 of the string, with both the key and the data encoded as UTF-8 and a
 * new Mac created on each call.
 */
@file:JvmName("HmacKt")

package com.allenex.eventicious

import java.nio.charset.StandardCharsets
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

fun String.hmacSha1(key: String): ByteArray {

    val mac = Mac.getInstance("HmacSHA1")
    val secret = key.toByteArray(StandardCharsets.UTF_8)

    mac.init(SecretKeySpec(secret, "HmacSHA1"))

    val data = toByteArray(StandardCharsets.UTF_8)

    return mac.doFinal(data)

}
