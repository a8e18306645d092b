/*
 * Adapts the chat client's logger to Logger2 under the "GarneVan" tag: warn and info keep their
 * levels, plain log goes to debug.
 */
package com.allenex.eventicious.services.chats;

import com.allenex.eventicious.logging.Logger2;

import garnevan.log.Logger;

final class GarneVanLogger implements Logger {
    @Override
    public void warn(String message, Object... args) {
        Logger2.warn("GarneVan", message, args);
    }

    @Override
    public void info(String message, Object... args) {
        Logger2.info("GarneVan", message, args);
    }

    @Override
    public void log(String message) {
        Logger2.debug("GarneVan", message);
    }
}
