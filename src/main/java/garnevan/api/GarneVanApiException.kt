package garnevan.api

import garnevan.data.ServerError

/**
 * The server answered a request with an error; [error] holds it when it could be read.
 */
class GarneVanApiException(val error: ServerError?) :
        Exception(error?.let { "${it.error}: ${it.message}" } ?: "Unreadable server error")
