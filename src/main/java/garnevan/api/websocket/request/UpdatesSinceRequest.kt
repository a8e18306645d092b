package garnevan.api.websocket.request

import com.google.gson.JsonElement
import garnevan.api.websocket.parseRoomsUpdate
import garnevan.api.websocket.toJsonDate
import garnevan.data.RoomsUpdate
import io.reactivex.SingleEmitter
import java.util.Date

/**
 * The current user's rooms changed or removed after [updatedAt] (all of them for null).
 */
class UpdatesSinceRequest(id: String, private val updatedAt: Date?, emitter: SingleEmitter<RoomsUpdate>) :
        Request<RoomsUpdate>(id, emitter) {

    override fun getRequestString() = methodCall("updatesSince", updatedAt.toJsonDate())

    override fun parseResult(result: JsonElement?) = RoomsUpdate.parseRoomsUpdate(updatedAt, result)
}
