package com.brarotix.adapter.diff;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * A new list of items and the changes that lead to it from the list shown before, when known.
 */
public final class ListUpdate {

    public final List items;
    @Nullable
    public final Diff.Result diff;

    public ListUpdate(final List items, @Nullable final Diff.Result diff) {
        this.items = items;
        this.diff = diff;
    }
}
