/*
 * Downloads remote content and reports its progress, and reads translations from the response
 * headers of a HEAD request. getProgress wraps downloadFile in an Observable that emits 0, then
 * the fraction done as bytes arrive, then 1 before completing. Progress reaches it through
 * ProgressListenerAdapter, which forwards each Request callback to the caller's listener along
 * with a Cancelable, so disposing the subscription cancels the transfer. Any partly written file
 * is deleted when the download fails or the subscriber leaves.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.network.Cancelable
import com.allenex.eventicious.network.Request
import io.reactivex.Observable
import io.reactivex.Single
import java.io.File

class FileApiImpl(private val api: ApiClient) : TranslationsApi {

    /**
     * The translations map is the header map of the response; no body is requested.
     */
    override fun getTranslations(path: String): Single<Map<String, String>> {
        return Single.fromCallable {
            val request = Request()
            request.method = Request.Method.HEAD
            request.path = path
            api.sendRequest(request).headers
        }
    }

    /**
     * The work runs on whichever thread subscribes, and the initial 0 is emitted before any
     * network call.
     */
    override fun getProgress(remotePath: String, localPath: String) = Observable.create<Float> { emitter ->
        emitter.onNext(0f)

        // A file left by a failed or interrupted download is deleted.
        val file = try {
            downloadFile(remotePath, localPath, object : ProgressListener {
                override fun onProgress(cancelable: Cancelable, done: Long, total: Long) {
                    // A disposed subscriber stops the transfer through the request's Cancelable
                    // instead of letting it run to the end.
                    if (emitter.isDisposed) {
                        cancelable.cancel()
                    } else if (total > 0) {
                        emitter.onNext(done.toFloat() / total)
                    }
                }
            })
        } catch (e: InterruptedException) {
            org.apache.commons.io.FileUtils.deleteQuietly(File(localPath))
            // Restore interruption flag.
            Thread.currentThread().interrupt()
            return@create
        } catch (e: Exception) {
            org.apache.commons.io.FileUtils.deleteQuietly(File(localPath))
            // No error is emitted once the subscriber is gone.
            if (emitter.isDisposed) return@create
            throw e
        }

        if (emitter.isDisposed) {
            // Delete a file whose download was stopped before it completed.
            org.apache.commons.io.FileUtils.deleteQuietly(file)
            return@create
        }

        // Completion always ends on exactly 1, even when the last reported fraction was lower.
        emitter.onNext(1f)
        emitter.onComplete()
    }

    private fun downloadFile(path: String, localPath: String, progressListener: ProgressListener?): File {
        val request = Request()
        request.method = Request.Method.GET
        request.path = path

        // Without a listener, no options are set and no progress callbacks happen.
        if (progressListener != null) {
            request.options = Request.RequestOptions().apply {
                this.progressListener = ProgressListenerAdapter(progressListener)
            }
        }

        val response = api.sendRequest(request)
        // The returned File is the one fileBody produces for localPath, which getProgress deletes
        // on disposal.
        return response.fileBody(localPath)
    }

    /**
     * Bridges the api-level ProgressListener to the callback type that Request options expect.
     */
    private class ProgressListenerAdapter(private val progressListener: ProgressListener): Request.ProgressListener {
        override fun onProgress(call: Cancelable, done: Long, total: Long) {
            progressListener.onProgress(call, done, total)
        }
    }
}
