package com.allenex.eventicious.ui.chat.messages;

import com.brarotix.adapter.diff.DiffItem;

/**
 * The "new messages" line placed after the last read message. A list holds at most one, so any
 * two are the same row with the same content.
 */
final class UnreadSeparatorItem implements DiffItem {

    @Override
    public boolean areItemsSame(final DiffItem other) {
        return other instanceof UnreadSeparatorItem;
    }

    @Override
    public boolean areContentsSame(final DiffItem other) {
        return true;
    }
}
