package garnevan.util

import java.util.UUID

/**
 * Writes a UUID as an id for the wire: its 32 hex digits without dashes.
 */
object UuidFormatter {
    @JvmStatic
    fun format(uuid: UUID): String = String.format("%016x%016x", uuid.mostSignificantBits, uuid.leastSignificantBits)
}
