package garnevan.api.websocket.request

import com.google.gson.JsonElement
import io.reactivex.SingleEmitter

/**
 * Marks every message of [roomId] read for the current user.
 */
class RoomBooleanRequest(id: String, private val roomId: String, emitter: SingleEmitter<Boolean>) :
        Request<Boolean>(id, emitter) {

    override fun getRequestString() = methodCall("markRead", json(roomId))

    override fun parseResult(result: JsonElement?): Boolean? =
            result?.takeIf { it.isJsonPrimitive }?.asBoolean
}
