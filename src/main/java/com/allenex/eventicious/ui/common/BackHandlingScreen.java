/*
 * A single query that a screen answers about whether it can go back.
 */
package com.allenex.eventicious.ui.common;

public interface BackHandlingScreen {
    boolean canGoBack();
}
