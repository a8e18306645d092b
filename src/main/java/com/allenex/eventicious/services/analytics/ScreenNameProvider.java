/*
 * Declares a single read-only query for the current screen name.
 */
package com.allenex.eventicious.services.analytics;

public interface ScreenNameProvider {
    String getScreenName();
}
