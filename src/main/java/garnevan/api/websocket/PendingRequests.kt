/*
 * Holds callbacks keyed by request id in a concurrent map until a response or failure arrives.
 * Both resolve and fail remove an entry before invoking it, so each registration is delivered at
 * most once.
 */
package garnevan.api.websocket

import com.google.gson.JsonObject
import garnevan.api.websocket.request.RequestCallback
import java.util.concurrent.ConcurrentHashMap

class PendingRequests {
    private val pendingRequests = ConcurrentHashMap<String, RequestCallback>()

    fun register(id: String, request: RequestCallback) {
        // A duplicate id replaces the earlier callback, which is then never called.
        pendingRequests[id] = request
    }

    fun resolve(id: String, response: JsonObject) {
        // Unknown or already-handled ids are ignored. An exception thrown by onResponse is passed
        // to the same callback's onError.
        pendingRequests.remove(id)?.run {
            try {
                onResponse(response)
            } catch (error: Throwable) {
                onError(error)
            }
        }
    }

    fun reset() {
        // Intentionally a no-op.
    }

    fun fail(throwable: Throwable) {
        // Removing each callback before notifying keeps failed callbacks from being resolved later.
        pendingRequests.keys.forEach { id -> pendingRequests.remove(id)?.onError(throwable) }
    }


    fun clear() {
        pendingRequests.clear()
    }
}
