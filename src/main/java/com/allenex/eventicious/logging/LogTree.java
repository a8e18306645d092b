package com.allenex.eventicious.logging;

/**
 * A destination of log records that Logger2 hands every record to, such as a file.
 */
public interface LogTree {

    /**
     * @param priority one of Logger2's priorities, VERBOSE to LOG.
     */
    void log(String tag, int priority, String message, Throwable throwable);

    /**
     * Called for an uncaught exception before the process dies. Trees that keep nothing for it
     * leave it empty.
     */
    default void logFatal(Thread thread, Throwable throwable) {
    }
}
