package garnevan.data

/**
 * One change of the current user's rooms pushed by the server.
 */
data class RoomUpdate(val type: Type, val room: Room) {
    enum class Type {
        INSERTED, UPDATED, REMOVED, UNKNOWN;

        companion object RoomUpdateTypeParser
    }

    companion object RoomUpdateParser
}
