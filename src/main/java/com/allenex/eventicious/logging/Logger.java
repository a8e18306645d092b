package com.allenex.eventicious.logging;

/**
 * The shorter name some callers log through: every call is Logger2's.
 */
public final class Logger extends Logger2 {

    private Logger() {
    }
}
