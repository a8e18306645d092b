package garnevan.api.websocket.subscription

import com.google.gson.JsonArray
import garnevan.api.websocket.parseRoomUpdate
import garnevan.data.RoomUpdate

/**
 * A change of the user's rooms: the arguments are the kind of change and the room.
 */
class UserSubscriptionHandler : SubscriptionHandler<RoomUpdate> {
    override fun handle(args: JsonArray): RoomUpdate? = RoomUpdate.parseRoomUpdate(args)
}
