package com.allenex.eventicious.services.image;

/**
 * The app's memory cache of decoded images.
 */
public interface ImageCache {

    void clear();
}
