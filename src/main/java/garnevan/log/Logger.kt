package garnevan.log

/**
 * The client's log, handed in by the host program. garnevan.logging.Logger and
 * garnevan.logger.Logger are other names of it.
 */
interface Logger {
    fun info(message: String, vararg args: Any?)

    fun warn(message: String, vararg args: Any?)

    /**
     * Diagnostics of the socket: unreadable or unknown frames and lost connections.
     */
    fun log(message: String)
}
