package com.allenex.eventicious.network;

/**
 * Something running that its listener may stop, e.g. a download that reports progress.
 */
public interface Cancelable {
    void cancel();
}
