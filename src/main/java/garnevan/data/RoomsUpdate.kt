package garnevan.data

import java.util.Date

/**
 * The rooms changed and removed since [date].
 */
data class RoomsUpdate(
        @get:JvmName("getVersion") val date: Date?,
        @get:JvmName("getRooms") val update: List<Room>,
        @get:JvmName("getDeleted") val remove: List<RoomDeleted>
) {
    companion object RoomsUpdateParser
}
