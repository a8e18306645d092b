package com.brarotix.adapter.listener;

/**
 * Implemented by a delegate whose rows can be clicked. The adapter calls onItemClick with the
 * clicked row's item and position; a delegate overrides whichever of the two it needs.
 */
public interface OnItemClickListener<T> {

    default void onItemClick(T item, int position) {
        onItemClick(item);
    }

    default void onItemClick(T item) {
    }
}
