package com.allenex.eventicious.db.entities;

/**
 * The name the map screens read a pin's icon by. Kept apart from the pin entities: an entity
 * interface with default methods is initialised together with its entity class, before that
 * class's $TYPE exists for the entity's TABLE.
 */
public interface MapPinBase {
    String getType();

    /**
     * The pin's type names its icon (icon_&lt;type&gt;_16).
     */
    default String getIcon() {
        return getType();
    }
}
