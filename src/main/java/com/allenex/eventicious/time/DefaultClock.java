package com.allenex.eventicious.time;

/**
 * The system's wall clock.
 */
public final class DefaultClock implements Clock {

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
