package garnevan.api.websocket.request

import com.google.gson.JsonElement
import garnevan.api.websocket.parseMessagesPage
import garnevan.api.websocket.toJsonDate
import garnevan.data.MessageHistory
import io.reactivex.SingleEmitter
import java.util.Date

/**
 * A page of [roomId]'s history, newest first: at most [count] messages sent before [before]
 * (the newest for null), only those changed after [updatedSince] when it is given.
 */
class MessagesRequest(id: String, private val roomId: String, private val before: Date?, private val count: Int,
                      private val updatedSince: Date?, emitter: SingleEmitter<MessageHistory>) :
        Request<MessageHistory>(id, emitter) {

    override fun getRequestString() =
            methodCall("messages", json(roomId), before.toJsonDate(), json(count), updatedSince.toJsonDate())

    override fun parseResult(result: JsonElement?) = MessageHistory.parseMessagesPage(result)
}
