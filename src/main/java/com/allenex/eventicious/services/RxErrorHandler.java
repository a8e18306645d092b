package com.allenex.eventicious.services;

import com.allenex.eventicious.logging.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.exceptions.UndeliverableException;

import java.io.IOException;

/**
 * Handles RxJava errors and rethrows some of them.
 */
public class RxErrorHandler implements Consumer<Throwable> {
    @Override
    public void accept(Throwable value) {
        handleUndeliverable(value);
    }

    /**
     * Handles an exception that could not be delivered to an observer.
     * <p>
     * Fatal errors and programming errors are passed to the current thread's
     * {@link Thread#getUncaughtExceptionHandler}, I/O errors and interruptions are ignored,
     * and any other exception is logged.
     *
     * @param ex the exception to handle
     */
    public void handleUndeliverable(Throwable ex) {
        Throwable t = ex;
        // The wrapper is unwrapped so the checks below test the actual cause.
        if (t instanceof UndeliverableException) {
            t = t.getCause();
        }

        // Fatal JVM errors are never swallowed; they go to the current thread's uncaught exception
        // handler.
        if (t instanceof VirtualMachineError
                || t instanceof ThreadDeath
                || t instanceof LinkageError) {
            Thread.currentThread()
                    .getUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), t);

            return;
        }

        // I/O errors and interruptions are dropped without logging.
        if (t instanceof IOException) {
            return;
        }

        if (t instanceof InterruptedException) {
            return;
        }

        // These programming errors, together with IllegalStateException below, are passed to the
        // uncaught handler just like fatal errors.
        if (t instanceof NullPointerException || t instanceof IllegalArgumentException) {
            Thread.currentThread()
                    .getUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), t);

            return;
        }

        if (t instanceof IllegalStateException) {
            Thread.currentThread()
                    .getUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), t);

            return;
        }

        // Any other exception is logged and otherwise ignored.
        Logger.error("RxJava", "Undeliverable exception received", t);
    }
}
