/*
 * Plain exception, built either with no details or wrapping a cause.
 */
package com.allenex.eventicious.api.exception

class NetworkException : Exception {
    constructor()

    constructor(throwable: Throwable) : super(throwable)
}
