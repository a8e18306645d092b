/*
 * Bridges an asynchronous OkHttp call to an RxJava SingleObserver. Subclasses turn the Response
 * into a value in parseResponse, and this class delivers that value or the error. dispose flags
 * the callback and cancels the call, so a response that arrives later is closed unread and the
 * failure caused by the cancel is dropped. Errors that can no longer reach the observer, such as
 * one thrown by onSuccess itself, go to RxJavaPlugins.
 */
package com.allenex.eventicious.api

import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

abstract class ApiCallback<T : Any>(private val call: Call, private val observer: io.reactivex.SingleObserver<in T>) : Disposable, Callback {
    /**
     * dispose may set this from another thread while the OkHttp callback thread reads it.
     */
    @Volatile
    private var disposed: Boolean = false
    // Set once the result has been delivered; later errors go to the global handler
    private var done: Boolean = false
    
    override fun onResponse(call: Call, response: Response) {
        // When the callback is already disposed, the body is released here because nothing else
        // will read it.
        if (disposed) {
            response.close()
            return
        }
        
        try {
            val t = parseResponse(response)
            // This is checked again because dispose may run while parseResponse is still reading.
            if (!disposed) {
                done = true
                observer.onSuccess(t)
            }
        } catch (t: Throwable) {
            when {
                done -> RxJavaPlugins.onError(t)
                // When the callback is disposed before delivery, the error is dropped silently.
                !disposed -> try {
                    observer.onError(t)
                } catch (inner: Throwable) {
                    // Fatal errors are rethrown. Any other error is reported together with the
                    // original one.
                    Exceptions.throwIfFatal(inner)
                    RxJavaPlugins.onError(CompositeException(t, inner))
                }
            }
        }
    }
    
    override fun onFailure(call: Call, exception: IOException) {
        // dispose cancels the call, and the failure that follows is ignored here.
        if (call.isCanceled()) {
            return
        }
        
        try {
            observer.onError(exception)
        } catch (inner: Throwable) {
            Exceptions.throwIfFatal(inner)
            RxJavaPlugins.onError(CompositeException(exception, inner))
        }
    }
    
    override fun dispose() {
        disposed = true
        call.cancel()
    }
    
    override fun isDisposed(): Boolean = disposed
    
    @Throws(IOException::class)
    protected abstract fun parseResponse(response: Response): T
}
