/*
 * Reads the current UTC time from a fixed external endpoint, not the configured hosts, and turns
 * its timestamp into a Date.
 */
package com.allenex.eventicious.api

import com.allenex.eventicious.network.Request
import io.reactivex.Single
import java.util.Date
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class ServerTimeApi(private val api: ApiClient2) : ServerTimeService {
    override fun getServerTime(): Single<Date> {
        return Single.fromCallable(Callable {
            val timeRequest = Request()
            timeRequest.setMethod(Request.Method.GET)
            timeRequest.setUrl("https://time.api.example/api/GetUTCTime")

            val response = api.sendJsonRequest(timeRequest)
            val timeJson = response.asJsonObject
            val timeValue = timeJson.get("timestamp").asLong
            // The timestamp is in seconds, so 1,700 becomes 1,700,000 ms; TimeUnit.convert clamps
            // values that would overflow a Long.
            val milliseconds = TimeUnit.MILLISECONDS.convert(timeValue, TimeUnit.SECONDS)
            return@Callable Date(milliseconds)
        })
    }
}
