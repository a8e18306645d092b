/*
 * Declares fetching the server's time as a Date.
 */
package com.allenex.eventicious.api

import io.reactivex.Single
import java.util.Date

interface ServerTimeService {
    fun getServerTime(): Single<Date>
}
