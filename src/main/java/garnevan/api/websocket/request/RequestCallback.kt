package garnevan.api.websocket.request

import com.google.gson.JsonObject

/**
 * Waits for the server's answer to one request.
 */
interface RequestCallback {
    fun onResponse(response: JsonObject)

    fun onError(error: Throwable)
}
