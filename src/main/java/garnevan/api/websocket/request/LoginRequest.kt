/*
 * Builds the login method call, whose one parameter is an object of username and password, and
 * reads the answer through parseLoginResult; a null parse fails the call in Request.
 */
package garnevan.api.websocket.request

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import garnevan.api.websocket.parseLoginResult
import garnevan.data.LoginResult
import io.reactivex.SingleEmitter

/**
 * Logs the connection in as [username].
 */
class LoginRequest(id: String, private val username: String, private val password: String,
                   emitter: SingleEmitter<LoginResult>) : Request<LoginResult>(id, emitter) {

    override fun getRequestString() = methodCall("login", JsonObject().apply {
        addProperty("username", username)
        addProperty("password", password)
    })

    /**
     * Reads the user id and session token.
     */
    override fun parseResult(result: JsonElement?) = LoginResult.parseLoginResult(result)
}
