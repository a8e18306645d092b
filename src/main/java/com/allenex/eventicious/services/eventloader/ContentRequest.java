/*
 * Immutable bundle passed down the load pipeline: the event key, the server-given content path and
 * locale, and the resolved content version.
 */
package com.allenex.eventicious.services.eventloader;

import android.support.annotation.NonNull;

import com.allenex.eventicious.db.entities.ContentVersion;

final class ContentRequest {
    final EventKey key;
    final String path;
    final String locale;
    final ContentVersion version;
    /**
     * The savers read the version under this name.
     */
    final ContentVersion contentVersion;

    ContentRequest(@NonNull final EventKey key,
                   @NonNull final String path,
                   @NonNull final String locale,
                   @NonNull final ContentVersion version) {
        this.key = key;
        this.path = path;
        this.locale = locale;
        this.version = version;
        // Both version fields refer to the same object.
        this.contentVersion = version;
    }
}
