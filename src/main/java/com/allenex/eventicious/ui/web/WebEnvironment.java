package com.allenex.eventicious.ui.web;

/**
 * Where a web screen was opened from: as content from another screen, or as a menu item. The
 * ordinal is what the page's script reads through JsEnvironment.
 */
public enum WebEnvironment {
    CONTENT,
    MENU
}
