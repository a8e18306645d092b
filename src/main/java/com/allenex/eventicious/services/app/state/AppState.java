package com.allenex.eventicious.services.app.state;

/**
 * Whether the app shows a screen to the user.
 */
public enum AppState {
    FOREGROUND,
    BACKGROUND
}
