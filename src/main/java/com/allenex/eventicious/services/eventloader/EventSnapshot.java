/*
 * Pairs a content request with the settings chosen for it, either freshly fetched or read from
 * storage; event is the same request as content.
 */
package com.allenex.eventicious.services.eventloader;

import android.support.annotation.NonNull;

import com.allenex.eventicious.api.model.event.EventSettings;

final class EventSnapshot {
    final ContentRequest content;
    final EventSettings settings;
    /**
     * The savers read the request under this name.
     */
    final ContentRequest event;

    EventSnapshot(final ContentRequest content, @NonNull final EventSettings settings) {
        this.content = content;
        this.settings = settings;
        this.event = content;
    }
}
