/*
 * Writes log messages to size-limited rotating files through java.util.logging. The first log call
 * builds a named Logger and attaches an AsyncHandler wrapping a FileHandler, so records are queued
 * and written on one background thread. Later calls reuse the cached logger. When the directory
 * supplier returns null or setup throws, nothing is cached, the message is dropped, and setup is
 * tried again on the next call.
 */
package com.allenex.eventicious.logging

import com.allenex.eventicious.logging.LogTree
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger

/**
 * Logging tree to log to the file.
 */
class FileLogger(private val settings: Settings) : LogTree {
    // Created lazily on first use
    private var logger: Logger? = null

    /**
     * Synchronized so that concurrent first calls cannot each build a logger and attach a second
     * handler.
     */
    @Synchronized
    private fun getOrCreateLogger(): Logger? {
        if (logger != null) {
            return logger
        }

        val logsDirectory = settings.dir() ?: return null

        // Ensure that the logs directory is ok
        if (!(logsDirectory.exists() && logsDirectory.isDirectory)) {
            // If a plain file sits at the logs path, it is deleted so the directory, with any
            // missing parents, can be created.
            logsDirectory.delete()
            logsDirectory.mkdirs()
        }

        try {
            val logger = Logger.getLogger(settings.name)
            // Records are not also passed to the parent loggers' handlers, and every level is
            // accepted.
            logger.useParentHandlers = false
            logger.level = Level.ALL
            val filePattern = logsDirectory.absolutePath + "/log-%g-%u.log"
            // The total size is split evenly across the rotated files. With the defaults, 20 MiB /
            // 4 gives 5 MiB (5242880 bytes) per file, with names like log-0-0.log, where %g is the
            // generation and %u the unique number. Files are appended to rather than truncated.
            val fileLimit = settings.maxFileSize / settings.maxFileCount
            val fileCount = settings.maxFileCount
            val fileHandler = FileHandler(filePattern, fileLimit, fileCount, true).apply {
                formatter = settings.formatter
            }

            // Records are written on a single background thread
            val delegate = AsyncHandler(
                fileHandler,
                ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, LinkedBlockingQueue())
            )

            logger.addHandler(delegate)
            this.logger = logger
            return logger
        } catch (th: Throwable) {
            return null
        }
    }

    override fun log(tag: String?, priority: Int, message: String?, th: Throwable?) {
        val loggingLevel = getOrCreateLogger() ?: return
        val loggingData = toLevel(priority)
        val threadData = Thread.currentThread()
        // The text carries the tag and calling thread id; for example, tag Net on thread 12 gives
        // "Net(12): connected".
        loggingLevel.log(loggingData, "$tag(${threadData.id}): $message")
    }

    override fun logFatal(thread: Thread?, th: Throwable?) {
        // A null throwable logs nothing; otherwise its stack trace is logged at SEVERE.
        if (th == null) return
        val loggingLevel = getOrCreateLogger() ?: return
        loggingLevel.log(Level.SEVERE, "FATAL EXCEPTION: ${th.stackTraceToString()}")
    }

    /**
     * Priorities 1 to 5 map to rising levels; 6 and any other value log at FINE.
     */
    private fun toLevel(priority: Int) = when (priority) {
        1 -> Level.FINER
        2 -> Level.FINE
        3 -> Level.INFO
        4 -> Level.WARNING
        5 -> Level.SEVERE
        6 -> Level.FINE
        else -> Level.FINE
    }

    private fun Throwable.stackTraceToString(): String {
        return StringWriter().use { out ->
            PrintWriter(out, false).let { writer ->
                printStackTrace(writer)
                writer.flush()
                out.toString()
            }
        }
    }

    /**
     * A wrapper class for asynchronous logging. All calls are passed to the provided [handler] via [executor].
     */
    private class AsyncHandler(private val handler: Handler, private val executor: ThreadPoolExecutor) : Handler() {
        /**
         * publish and flush only enqueue work, so they return before the file is written. Tasks
         * run in submission order on the single worker thread.
         */
        override fun publish(record: LogRecord?) {
            executor.execute { handler.publish(record) }
        }

        override fun flush() {
            executor.execute { handler.flush() }
        }

        override fun close() {
            // shutdownNow returns queued tasks that had not started. Running them on the calling
            // thread writes pending records before the FileHandler is closed.
            val remainingRecords = executor.shutdownNow()

            // Synchronously publish the remaining records to the handler
            for (runnable in remainingRecords) {
                try {
                    runnable.run()
                } catch (e: Exception) {
                    // Ignore, some messages may be lost
                }
            }

            handler.close()
        }
    }

    class Settings @JvmOverloads constructor(
        val name: String,
        val dir: () -> File?,
        val maxFileSize: Int = 20 * 1024 * 1024,
        val maxFileCount: Int = 4,
        val formatter: Formatter = LogFormatter()
    )
}
