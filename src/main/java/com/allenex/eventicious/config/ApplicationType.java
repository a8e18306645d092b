package com.allenex.eventicious.config;

/**
 * Kind of the build: MULTI lists the events of an event group, BRANDED is made for one event and
 * ships its database and settings in the assets.
 */
public enum ApplicationType {
    MULTI,
    BRANDED
}
