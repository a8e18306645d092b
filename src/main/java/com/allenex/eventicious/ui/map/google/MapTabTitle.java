/*
 * Gives the tab title as a stream. For each event controller state, it picks the map handler whose
 * tag equals the given component type and maps it to the global map's configured title. It falls
 * back to the default when the settings, the global map or its title is missing or empty.
 */
package com.allenex.eventicious.ui.map.google;

import android.text.TextUtils;

import com.allenex.eventicious.api.model.event.MapComponent;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.MapHandler;
import com.allenex.eventicious.ui.pager.Tab;

import io.reactivex.Observable;

import java.util.Objects;

final class MapTabTitle implements Tab.TitleSource {
    private final CharSequence defaultTitle;
    private final EventContracts.EventController settingsStore;
    private final String componentType;

    MapTabTitle(CharSequence defaultTitle,
                EventContracts.EventController settingsStore,
                String componentType) {
        this.defaultTitle = defaultTitle;
        this.settingsStore = settingsStore;
        this.componentType = componentType;
    }

    @Override
    public Observable<CharSequence> observe() {
        return settingsStore.observeState()
                .compose(EventComponents.ComponentSelector.create(this::isMapComponent))
                .ofType(MapHandler.class)
                .map(this::resolveTitle);
    }

    private boolean isMapComponent(BaseComponentHandler component) {
        // A component must match both the tag and the MapHandler type. Objects.equals lets a null
        // tag match a null component type.
        return Objects.equals(component.getTag(), componentType) && (component instanceof MapHandler);
    }

    private CharSequence resolveTitle(MapHandler mapHandler) {
        final MapComponent.Settings settings = mapHandler.getSettings();
        // Missing settings or a missing global-map entry both fall back to the default title.
        if (settings == null || settings.getGlobalMap() == null) {
            return defaultTitle;
        }

        final MapComponent.Settings.Map map = settings.getGlobalMap();
        // TextUtils.isEmpty treats null and an empty title alike, so both give the default.
        if (!TextUtils.isEmpty(map.getTitle())) {
            return map.getTitle();
        }

        return defaultTitle;
    }
}
