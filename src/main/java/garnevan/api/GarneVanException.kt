package garnevan.api

/**
 * Exception type of the client
 */
class GarneVanException: Exception {

    constructor() : super()

    constructor(message: String) : super(message)

    /**
     * The message becomes cause.toString(), as Exception's cause constructor sets it.
     */
    constructor(cause: Throwable): super(cause)

}
