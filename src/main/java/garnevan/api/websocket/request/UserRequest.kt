package garnevan.api.websocket.request

import com.google.gson.JsonElement
import io.reactivex.SingleEmitter

/**
 * Gets the id of the direct room between the current user and [username], the server creating
 * it (an invitation) on the first call.
 */
class UserRequest(id: String, private val username: String, emitter: SingleEmitter<String>) :
        Request<String>(id, emitter) {

    override fun getRequestString() = methodCall("user", json(username))

    override fun parseResult(result: JsonElement?): String? =
            result?.takeIf { it.isJsonPrimitive }?.asString
}
