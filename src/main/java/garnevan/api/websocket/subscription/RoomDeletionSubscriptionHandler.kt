package garnevan.api.websocket.subscription

import com.google.gson.JsonArray

/**
 * Deleted messages of a room: each argument holds a message's "_id".
 */
class RoomDeletionSubscriptionHandler : SubscriptionHandler<List<String>> {
    override fun handle(args: JsonArray): List<String>? =
            args.mapNotNull { arg ->
                arg.takeIf { it.isJsonObject }?.asJsonObject?.get("_id")?.takeIf { it.isJsonPrimitive }?.asString
            }.takeIf { it.isNotEmpty() }
}
