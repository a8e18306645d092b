/*
 * Formats a message with optional printf-style arguments, appends a throwable's stack trace,
 * prints the result to logcat and then passes the same text to each planted LogTree. Every public
 * method funnels into write with one of six priorities. Trees live in one static list shared by
 * all callers, so a tree planted later sees only records written after it.
 */
package com.allenex.eventicious.logging;

import android.util.Log;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's log: formats a message with its arguments, prints it to logcat and hands it to every
 * planted LogTree.
 */
public class Logger2 {

    /**
     * Priorities handed to LogTree.log are this class's own numbers, not logcat's; toLogcat maps
     * them, sending DEBUG, LOG and any unlisted value to Log.DEBUG.
     */
    public static final int VERBOSE = 1;
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int WARN = 4;
    public static final int ERROR = 5;
    public static final int LOG = 6;

    /**
     * Copy-on-write: each loop in write walks a snapshot, so plant running on another thread
     * during logging neither throws nor changes the record in flight. A tree planted twice
     * receives every record twice.
     */
    private static final CopyOnWriteArrayList<LogTree> trees = new CopyOnWriteArrayList<>();

    protected Logger2() {
    }

    public static void plant(final LogTree tree) {
        trees.add(tree);
    }

    public static void log(final String tag, final String message, final Object... args) {
        write(LOG, tag, message, null, args);
    }

    public static void log(final String tag, final String message, final Throwable throwable, final Object... args) {
        write(LOG, tag, message, throwable, args);
    }

    public static void verbose(final String tag, final String message, final Object... args) {
        write(VERBOSE, tag, message, null, args);
    }

    public static void debug(final String tag, final String message, final Object... args) {
        write(DEBUG, tag, message, null, args);
    }

    public static void debug(final String tag, final String message, final Throwable throwable, final Object... args) {
        write(DEBUG, tag, message, throwable, args);
    }

    public static void info(final String tag, final String message, final Object... args) {
        write(INFO, tag, message, null, args);
    }

    public static void warn(final String tag, final String message, final Object... args) {
        write(WARN, tag, message, null, args);
    }

    public static void warn(final String tag, final String message, final Throwable throwable, final Object... args) {
        write(WARN, tag, message, throwable, args);
    }

    public static void error(final String tag, final String message, final Object... args) {
        write(ERROR, tag, message, null, args);
    }

    public static void error(final String tag, final String message, final Throwable throwable, final Object... args) {
        write(ERROR, tag, message, throwable, args);
    }

    /**
     * The message is the throwable's toString, or "null" for a null throwable; with no arguments
     * it never goes through String.format, and the stack trace is appended after it.
     */
    public static void error(final String tag, final Throwable throwable) {
        write(ERROR, tag, String.valueOf(throwable), throwable);
    }

    public static void exception(final String tag, final String message, final Throwable throwable, final Object... args) {
        write(ERROR, tag, message, throwable, args);
    }

    public static void logError(final String tag, final String message, final Throwable throwable) {
        write(ERROR, tag, message, throwable);
    }

    public static void logException(final String tag, final String message, final Throwable throwable) {
        write(ERROR, tag, message, throwable);
    }

    public static void logException(final String tag, final Throwable throwable) {
        write(ERROR, tag, String.valueOf(throwable), throwable);
    }

    private static void write(final int priority, final String tag, final String message,
                              final Throwable throwable, final Object... args) {
        String text = message;
        // Formatting runs only with at least one argument, so a message holding a literal % logs
        // as written when none are given; with arguments, ("%d items", 3) becomes "3 items".
        if (message != null && args != null && args.length > 0) {
            try {
                text = String.format(Locale.US, message, args);
            } catch (RuntimeException e) {
                // A pattern that doesn't fit its arguments is kept as it stands.
                text = message;
            }
        }
        if (throwable != null) {
            // A null message still gets the trace: string concatenation turns it into "null"
            // followed by the newline.
            text = text + "\n" + Log.getStackTraceString(throwable);
        }

        // Log.println rejects a null message, so a null text prints as "null"; the trees below
        // still receive the unchanged text, which can be null.
        Log.println(toLogcat(priority), tag, text == null ? "null" : text);

        for (final LogTree tree : trees) {
            tree.log(tag, priority, text, throwable);
        }
    }

    private static int toLogcat(final int priority) {
        switch (priority) {
            case VERBOSE:
                return Log.VERBOSE;
            case INFO:
                return Log.INFO;
            case WARN:
                return Log.WARN;
            case ERROR:
                return Log.ERROR;
            default:
                return Log.DEBUG;
        }
    }
}
