/*
 * Asks for one room's members with a single room-id parameter.
 */
package garnevan.api.websocket.request

import com.google.gson.JsonElement
import garnevan.api.websocket.parseUser
import garnevan.data.RoomMember
import io.reactivex.SingleEmitter

class RoomMembersRequest(id: String, private val roomId: String, emitter: SingleEmitter<List<RoomMember>>) :
        Request<List<RoomMember>>(id, emitter) {

    override fun getRequestString() = methodCall("roomMembers", json(roomId))

    /**
     * Unreadable entries are dropped; a non-array result gives null, which Request turns into an
     * error.
     */
    override fun parseResult(result: JsonElement?): List<RoomMember>? =
            result?.takeIf { it.isJsonArray }?.asJsonArray?.mapNotNull { RoomMember.parseUser(it) }
}
