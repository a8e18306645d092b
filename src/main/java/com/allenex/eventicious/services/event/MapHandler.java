/*
 * Gives a map component a map screen keyed by its uuid, and exposes the component's settings to
 * other code.
 */
package com.allenex.eventicious.services.event;

import com.allenex.eventicious.api.model.event.MapComponent;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.map.MapScreenKey;

public final class MapHandler extends BaseComponentHandler<MapComponent> {

    public MapHandler(long componentId, MapComponent component) {
        super(componentId, component);
    }

    @Override
    public ViewCreator createScreen() {
        // No screen when the uuid or the settings are missing, so a map without settings cannot be
        // opened.
        if (getTag() == null) {
            return null;
        }
        if (getSettings() == null) {
            return null;
        }

        return new MapScreenKey(getTag());
    }

    public MapComponent.Settings getSettings() {
        return component.getSettings();
    }
}
