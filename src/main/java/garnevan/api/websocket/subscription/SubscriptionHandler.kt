package garnevan.api.websocket.subscription

import com.google.gson.JsonArray

/**
 * Reads the arguments of one change pushed on a subscription; null drops the change.
 */
interface SubscriptionHandler<T> {
    fun handle(args: JsonArray): T?
}
