/*
 * A single-method callback that reports bytes read so far against the content length, along with a
 * Cancelable.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.network.Cancelable

fun interface ProgressListener {
    fun onProgress(cancelable: Cancelable, bytesRead: Long, contentLength: Long)
}
