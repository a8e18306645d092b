package garnevan.data

import java.io.Serializable

/**
 * Error object of a failed method call or subscription: [error] is the machine-readable code
 * (for example "error-invalid-user"), read from Java as getCode().
 */
data class ServerError(
        val reason: String,
        val errorType: String,
        @get:JvmName("getCode") val error: String,
        val message: String
) : Serializable {
    companion object ServerErrorParser
}
