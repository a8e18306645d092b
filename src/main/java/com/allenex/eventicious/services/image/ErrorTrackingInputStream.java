/*
 * Wraps a stream so that a failed read returns -1 (end of stream) and a failed skip returns zero,
 * letting a decoder finish without an exception while the IOException is kept for getLastError.
 * Only the most recent failure is kept, because each new one overwrites it. available, mark,
 * markSupported and reset pass straight through, and reset and available can still throw.
 */
package com.allenex.eventicious.services.image;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

// Swallows read errors and keeps the last one so the caller can inspect it afterwards.
public final class ErrorTrackingInputStream extends InputStream {

    @Nullable
    private IOException lastError;
    private final InputStream delegate;

    public ErrorTrackingInputStream(final InputStream is) {
        super();

        delegate = is;
    }

    @Override
    public int available() throws IOException {
        return delegate.available();
    }

    @Override
    @SneakyThrows
    public void close() {
        // SneakyThrows rethrows a close failure unchanged even though the signature declares no
        // IOException.
        delegate.close();
    }

    @Override
    public void mark(final int readlimit) {
        delegate.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return delegate.markSupported();
    }

    @Override
    public int read() {
        try {
            return delegate.read();
        } catch (final IOException e) {
            lastError = e;

            return -1;
        }
    }

    @Override
    public int read(@NonNull final byte[] buffer) {
        try {
            return delegate.read(buffer);
        } catch (final IOException e) {
            lastError = e;

            return -1;
        }
    }

    @Override
    public int read(@NonNull final byte[] buffer, final int byteOffset, final int byteCount) {
        try {
            return delegate.read(buffer, byteOffset, byteCount);
        } catch (final IOException e) {
            lastError = e;

            return -1;
        }
    }

    @Override
    public long skip(final long n) {
        try {
            return delegate.skip(n);
        } catch (final IOException e) {
            lastError = e;

            // Zero bytes skipped is the failure signal here, unlike the -1 returned by the read
            // methods.
            return 0;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        delegate.reset();
    }

    @Nullable
    public IOException getLastError() {
        return lastError;
    }
}
