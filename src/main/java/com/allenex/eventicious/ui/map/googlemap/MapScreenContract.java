package com.allenex.eventicious.ui.map.googlemap;

/**
 * The name the Google map package uses for MapContract; its nested types are MapContract's.
 */
public interface MapScreenContract extends MapContract {
}
