/*
 * A removed room's id, read from Java as getRoomId, and removal date.
 */
package garnevan.data

import java.util.Date

data class RoomDeleted(@get:JvmName("getRoomId") val id: String, val deletedAt: Date?) {
    companion object RoomDeletedParser
}
