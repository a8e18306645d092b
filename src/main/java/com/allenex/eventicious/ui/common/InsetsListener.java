/*
 * Receives inset values for four edges; the default body does nothing, so implementers override it
 * only if they react.
 */
package com.allenex.eventicious.ui.common;

public interface InsetsListener {

    default void onInsetsChanged(int left, int top, int right, int bottom) {
    }
}
