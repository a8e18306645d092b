/*
 * Sends setRoomStatus with the other user's name and the action's wire name as two positional
 * parameters, and reads the answer into the room's invitation status.
 */
package garnevan.api.websocket.request

import com.google.gson.JsonElement
import garnevan.api.websocket.parseRoomStatusChange
import garnevan.api.websocket.toWireName
import garnevan.data.RoomInvitation
import io.reactivex.SingleEmitter

/**
 * Accepts or declines the direct room between the current user and [username].
 */
class SetRoomStatusRequest(id: String, private val username: String, private val action: Action,
                           emitter: SingleEmitter<RoomInvitation>) : Request<RoomInvitation>(id, emitter) {

    enum class Action { ACCEPT, DECLINE }

    override fun getRequestString() = methodCall("setRoomStatus", json(username), json(action.toWireName()))

    /**
     * A null from parseRoomStatusChange fails the call in Request.
     */
    override fun parseResult(result: JsonElement?) = RoomInvitation.parseRoomStatusChange(result)
}
