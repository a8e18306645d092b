/*
 * Builds the sendMessage call, whose one parameter is an object of message id, room id and text,
 * and reads the answer into a Message through parseMessage.
 */
package garnevan.api.websocket.request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import garnevan.api.websocket.parseMessage
import garnevan.data.Message
import io.reactivex.SingleEmitter

/**
 * Posts [message] to [roomId] under the client-made id [messageId].
 */
class SendMessageRequest(id: String, private val messageId: String, private val roomId: String,
                         private val message: String, emitter: SingleEmitter<Message>) : Request<Message>(id, emitter) {

    override fun getRequestString() = methodCall("sendMessage", JsonObject().apply {
        addProperty("_id", messageId)
        addProperty("rid", roomId)
        addProperty("msg", message)
    })

    /**
     * A null parse makes Request fail the call as unreadable.
     */
    override fun parseResult(result: JsonElement?) = Message.parseMessage(result)
}
