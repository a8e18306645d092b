/*
 * Output of the component stage: the snapshot plus the SourceResults that were zipped, ready for
 * storing and image scanning.
 */
package com.allenex.eventicious.services.eventloader;

import android.support.annotation.NonNull;

import java.util.List;

final class EventResources {
    final EventSnapshot snapshot;
    final List<SourceResult> components;

    EventResources(@NonNull final EventSnapshot snapshot, @NonNull List<SourceResult> components) {
        this.snapshot = snapshot;
        this.components = components;
    }
}
