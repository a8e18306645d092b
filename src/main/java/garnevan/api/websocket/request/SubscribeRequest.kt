/*
 * Builds a sub frame rather than a method call; the SubscriptionManager resolves it by id when the
 * server answers ready or nosub.
 */
package garnevan.api.websocket.request

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import garnevan.api.GarneVanApiException
import garnevan.api.websocket.parseServerError
import garnevan.api.websocket.subscription.Subscription
import garnevan.data.ServerError
import io.reactivex.SingleEmitter

/**
 * Subscribes to [subscription] under the id [id]; "ready" yields the id, "nosub" fails.
 */
class SubscribeRequest(id: String, private val subscription: Subscription, emitter: SingleEmitter<String>) :
        Request<String>(id, emitter) {

    override fun getRequestString(): String =
            JsonObject().apply {
                addProperty("msg", "sub")
                addProperty("id", id)
                addProperty("name", subscription.name)
                // params holds just the subscription's param.
                add("params", JsonArray().apply { add(subscription.param) })
            }.toString()

    override fun onResponse(response: JsonObject) {
        // A nosub answer fails with the server's error; a ready frame has no error field, so super
        // succeeds with parseResult.
        if (response.get("msg")?.asString == "nosub") {
            onError(GarneVanApiException(ServerError.parseServerError(response.get("error"))))
        } else {
            super.onResponse(response)
        }
    }

    /**
     * Always the request id, whatever the answer holds.
     */
    override fun parseResult(result: JsonElement?) = id
}
