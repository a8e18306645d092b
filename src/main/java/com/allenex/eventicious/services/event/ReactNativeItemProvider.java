/*
 * Turns a React Native component into a screen only when it has a tag, settings, an Android URL
 * and a module name, and returns null otherwise.
 */
package com.allenex.eventicious.services.event;

import com.allenex.eventicious.api.model.event.ReactNativeComponent;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.react.ReactComponent;

public final class ReactNativeItemProvider extends BaseComponentHandler<ReactNativeComponent> {

    public ReactNativeItemProvider(final long componentId, final ReactNativeComponent component) {

        super(componentId, component);
    }

    @Override
    public ViewCreator createScreen() {
        if (getTag() == null) {
            return null;
        }

        final ReactNativeComponent.Settings settings = component.getSettings();
        if (settings == null) {
            return null;
        }

        if ((settings.getAndroidUrl() == null) || (settings.getModuleName() == null)) {
            return null;
        }

        // A missing title becomes an empty string, while type and props are passed through as they
        // are, even when absent.
        final String title = getTitle();
        return new ReactComponent(
            title == null ? "" : title,
            settings.getType(),
            settings.getAndroidUrl(),
            settings.getModuleName(),
            settings.getProps()
        );
    }
}
