/*
 * Computes MD5 digests of files, streams and byte arrays and checks them against expected bytes.
 * The verify functions return false for a missing file or any failure rather than throwing. Each
 * computation ends with digest(), which resets the MessageDigest so it can be reused.
 */
@file:JvmName("DigestKt")

package com.allenex.eventicious

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

@Throws(NoSuchAlgorithmException::class)
fun createMd5Digest(): MessageDigest =
    MessageDigest.getInstance("MD5")

fun verifyFileDigest(file: File?, digest: MessageDigest, expected: ByteArray): Boolean {

    return try {

        // A null or missing file gives false; the stream opened here is closed by
        // verifyStreamDigest.
        file?.takeIf(File::exists)
            ?.let(::FileInputStream)
            ?.verifyStreamDigest(digest, expected)
            ?: false

    } catch (ex: IOException) {
        false
    } catch (ex: NoSuchAlgorithmException) {
        false
    }

}

fun InputStream.verifyStreamDigest(digest: MessageDigest, expected: ByteArray): Boolean {

    return try {

        // A stream that is already buffered is used as is rather than wrapped twice.
        val stream =
            if (this is BufferedInputStream) this
            else BufferedInputStream(this, DEFAULT_BUFFER_SIZE)

        // Compute digest

        stream.use {
            // use closes the stream, so the caller's stream is closed after this call.
            it.computeStreamDigest(digest).contentEquals(expected)
        }

    } catch (ex: Throwable) {
        // Any Throwable, including errors, turns into false.
        false
    }

}

@Throws(IOException::class)
fun InputStream.computeStreamDigest(digest: MessageDigest): ByteArray {

    // Compute digest

    val buffer = ByteArray(1024)

    var bytes = read(buffer, 0, buffer.size)

    // read returns -1 at the end of the stream, so a read of 0 bytes keeps the loop going.
    while (bytes > -1) {

        digest.update(buffer, 0, bytes)
        bytes = read(buffer, 0, buffer.size)

    }

    return digest.digest()

}

fun ByteArray.computeDigest(digest: MessageDigest): ByteArray {
    digest.update(this)
    return digest.digest()
}
