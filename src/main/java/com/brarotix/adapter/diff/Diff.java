package com.brarotix.adapter.diff;

import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;

/**
 * Works out the changes between two lists (DiffUtil) so they can be passed on to an adapter later.
 */
public final class Diff {

    private Diff() {
    }

    /**
     * Detects moved items too.
     */
    public static Result calculate(final DiffUtil.Callback callback) {
        return calculate(callback, true);
    }

    public static Result calculate(final DiffUtil.Callback callback, final boolean detectMoves) {
        return new Result(DiffUtil.calculateDiff(callback, detectMoves));
    }

    /**
     * The changes between two lists.
     */
    public static final class Result {

        private final DiffUtil.DiffResult result;

        Result(final DiffUtil.DiffResult result) {
            this.result = result;
        }

        /**
         * Tells the adapter, which must already hold the new list, what changed.
         */
        public void dispatchUpdatesTo(final RecyclerView.Adapter adapter) {
            result.dispatchUpdatesTo(adapter);
        }

        public void dispatchUpdatesTo(final ListUpdateCallback callback) {
            result.dispatchUpdatesTo(callback);
        }
    }
}
