package garnevan.api.websocket.subscription

import com.google.gson.JsonArray
import garnevan.api.websocket.parseMessage
import garnevan.data.Message

/**
 * New or changed messages of a room: each argument is a message.
 */
class RoomMessagesSubscriptionHandler : SubscriptionHandler<List<Message>> {
    override fun handle(args: JsonArray): List<Message>? =
            args.mapNotNull { Message.parseMessage(it) }.takeIf { it.isNotEmpty() }
}
