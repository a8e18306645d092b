package garnevan.api.websocket.request

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import garnevan.api.GarneVanApiException
import garnevan.api.GarneVanException
import garnevan.api.websocket.parseServerError
import garnevan.data.ServerError
import io.reactivex.SingleEmitter

/**
 * A method call with the id [id]: its frame, and the reading of its "result" message into the
 * value [emitter] waits for. An "error" in the result fails it with a GarneVanApiException.
 */
abstract class Request<T>(protected val id: String, private val emitter: SingleEmitter<T>) : ResponseHandler {

    abstract fun getRequestString(): String

    /**
     * The value of the result, or null if it can't be read.
     */
    protected open fun parseResult(result: JsonElement?): T? = null

    override fun onResponse(response: JsonObject) {
        val error = response.get("error")
        if (error != null && !error.isJsonNull) {
            emitter.tryOnError(GarneVanApiException(ServerError.parseServerError(error)))
        } else {
            emitter.onSuccess(parseResult(response.get("result"))
                    ?: throw GarneVanException("Unreadable result: $response"))
        }
    }

    override fun onError(error: Throwable) {
        emitter.tryOnError(error)
    }

    /**
     * The frame of the call of [method] with [params].
     */
    protected fun methodCall(method: String, vararg params: JsonElement?): String =
            JsonObject().apply {
                addProperty("msg", "method")
                addProperty("id", id)
                addProperty("method", method)
                add("params", JsonArray().apply { params.forEach { add(it) } })
            }.toString()

    protected fun json(value: String): JsonElement = JsonPrimitive(value)

    protected fun json(value: Number): JsonElement = JsonPrimitive(value)
}
