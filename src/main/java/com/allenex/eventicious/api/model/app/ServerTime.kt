package com.allenex.eventicious.api.model.app

import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The server sends the timestamp in seconds; it is converted to milliseconds for [Date].
 */
data class ServerTime(@SerializedName("timestamp") private val _timestamp: Long)
{
    /**
     * Seconds become milliseconds on first read, for example 1500000000 becomes 1500000000000.
     */
    val timestamp: Date by lazy {
        Date(
            TimeUnit.MILLISECONDS.convert(_timestamp, TimeUnit.SECONDS))
    }
}
