package com.allenex.eventicious.api.exception

/**
 * Exception with a status code, which the ApiErrorsKt checks read, plus a private error message
 * and an optional cause.
 */
open class ApiException(
        code: Int,
        errorMessage: String? = null,
        e: Throwable? = null) : Exception(e) {

    val code: Int

    /**
     * Never handed to Exception, so getMessage comes only from the cause.
     */
    private val errorMessage: String?

    init {
        // A wrapped ApiException keeps its own code and message
        if (e is ApiException) {
            this.code = e.code
            this.errorMessage = e.errorMessage
        } else {
            this.code = code
            this.errorMessage = errorMessage
        }
    }
}
