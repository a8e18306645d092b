/*
 * Turns a run of connection failures into a growing wait before the next retry: recordFailure
 * advances the attempt count, remainingDelay reports how much of the current wait is left, and
 * reset starts the sequence over. The clock is read before taking the lock, and every state change
 * happens under it.
 */
package com.allenex.eventicious.services.chats;

import com.allenex.eventicious.time.Clock;
import com.allenex.eventicious.time.DefaultClock;

final class Backoff {
    private final Clock clock;
    private final double initialDelay;
    private final double maxDelay;
    private final double multiplier;
    private long lastAttemptTime;
    private int attempts;

    Backoff(double initialDelay, double maxDelay, double multiplier) {
        this(new DefaultClock(), initialDelay, maxDelay, multiplier);
    }

    private Backoff(Clock clock, double initialDelay, double maxDelay, double multiplier) {
        this.clock = clock;
        this.initialDelay = initialDelay;
        this.maxDelay = maxDelay;
        this.multiplier = multiplier;
    }

    /**
     * The count only grows once the previous wait has fully passed, so repeated failures inside
     * one wait keep the same delay.
     */
    void recordFailure() {
        final long curTime = clock.now();

        synchronized (this) {
            final long timeSinceLastAttempt = curTime - lastAttemptTime;

            // After a long quiet period the sequence starts over
            if (attempts == 0 || timeSinceLastAttempt >= 2 * maxDelay)
                attempts = 1;
            else if (timeSinceLastAttempt >= currentDelay()) {
                ++attempts;
            }

            lastAttemptTime = curTime;
        }
    }

    long remainingDelay() {
        final long curTime = clock.now();

        synchronized (this) {
            return Math.max(0, lastAttemptTime + (long) currentDelay() - curTime);
        }
    }

    void reset() {
        synchronized (this) {
            attempts = 0;
        }
    }

    /**
     * Zero attempts means no wait; with 2000, 30000 and 2.0, attempts 1 to 5 give 2000, 4000,
     * 8000, 16000 and 30000 (32000 capped).
     */
    private double currentDelay() {
        return attempts == 0
                ? 0D
                : Math.min(maxDelay, initialDelay * Math.pow(multiplier, attempts - 1));
    }
}
