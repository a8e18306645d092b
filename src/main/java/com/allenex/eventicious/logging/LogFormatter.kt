/*
 * Formats each log record as one line of timestamp, level and message, followed by the stack trace
 * when the record carries a throwable.
 */
package com.allenex.eventicious.logging

import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.Formatter
import java.util.logging.LogRecord

/**
 * Log file formatter.
 */
class LogFormatter : Formatter() {
    /**
     * Locale.US keeps the timestamp digits and layout fixed whatever the device locale. This one
     * instance serves every format call.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss:SSS", Locale.US)
    private val lineSeparator = System.lineSeparator()

    override fun format(record: LogRecord): String {
        val date = dateFormat.format(Date(record.millis))
        val messageBuilder = StringBuilder().apply {
            append("(")
            append(date)
            append(") ")
            // A line looks like "(yyyy/MM/dd HH:mm:ss:SSS) INFO/Net(12): connected" followed by
            // the line separator.
            append(record.level.localizedName)
            append("/")
            append(formatMessage(record))
            append(lineSeparator)
            if (record.thrown != null) {
                try {
                    val writer = StringWriter()
                    PrintWriter(writer).use { pw ->
                        record.thrown.printStackTrace(pw)
                    }
                    append(writer.toString())
                } catch (e: Exception) {
                    // Ignore
                }
            }
        }

        return messageBuilder.toString()
    }
}
