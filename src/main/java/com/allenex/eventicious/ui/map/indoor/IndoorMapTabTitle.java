/*
 * Streams the title of an indoor map tab. It watches the event's components, picks the map handler
 * whose tag equals the tab key and emits that handler's configured indoor map title, or a default
 * title when none is set.
 */
package com.allenex.eventicious.ui.map.indoor;

import android.text.TextUtils;

import com.allenex.eventicious.api.model.event.MapComponent;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.event.EventComponents;
import com.allenex.eventicious.services.event.EventContracts;
import com.allenex.eventicious.services.event.MapHandler;
import com.allenex.eventicious.ui.pager.Tab;

import io.reactivex.Observable;

import java.util.Objects;

final class IndoorMapTabTitle implements Tab.TitleSource {

    private final CharSequence defaultTitle;
    private final EventContracts.EventController provider;
    private final String tabKey;

    IndoorMapTabTitle(CharSequence title, EventContracts.EventController provider, String tabKey) {
        this.defaultTitle = title;
        this.provider = provider;
        this.tabKey = tabKey;
    }

    @Override
    public Observable<CharSequence> observe() {
        return provider
                .observeComponents()
                .compose(EventComponents.ComponentSelector.create(c -> matchesTab((BaseComponentHandler) c)))
                .ofType(MapHandler.class)
                .map(this::extractTitle);
    }

    private boolean matchesTab(BaseComponentHandler component) {
        // Only a map handler whose tag equals the tab key matches; a null tag matches only a null
        // key.
        return Objects.equals(component.getTag(), tabKey) && (component instanceof MapHandler);
    }

    private CharSequence extractTitle(MapHandler map) {
        final MapComponent.Settings settings = map.getSettings();

        // Missing settings, a missing indoor map entry and an empty or null title all fall back to
        // the default title.
        if (settings == null) {
            return defaultTitle;
        }

        final MapComponent.Settings.Map content = settings.getIndoorMap();

        if ((content != null) && !TextUtils.isEmpty(content.getTitle())) {
            return content.getTitle();
        }

        return defaultTitle;
    }
}
