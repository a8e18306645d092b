/*
 * Compares two content versions by date, truncated to whole seconds; the result is true when the
 * second is later or either date is missing.
 */
package com.allenex.eventicious.services.eventloader;

import com.allenex.eventicious.db.entities.ContentVersion;

class EntityDates {
    static boolean isNewer(ContentVersion first, ContentVersion second) {
        if (second.getDate() == null || first.getDate() == null) {
            return true;
        }
        // Integer division drops milliseconds: 1500 ms and 1999 ms both give 1 second, so neither
        // counts as newer.
        final long firstSeconds = first.getDate().getTime() / 1000;
        final long secondSeconds = second.getDate().getTime() / 1000;
        return secondSeconds > firstSeconds;
    }
}
