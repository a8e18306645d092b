package com.allenex.eventicious.rx;

import io.reactivex.Scheduler;

/**
 * A scheduler that hands all its work to another one.
 */
public final class SchedulerWrapper extends Scheduler {

    private final Scheduler delegate;

    public SchedulerWrapper(final Scheduler delegate) {
        this.delegate = delegate;
    }

    @Override
    public Worker createWorker() {
        return delegate.createWorker();
    }
}
