/*
 * Opens a networking component as a web screen. From the menu it passes -1 for both the attendee
 * and session ids and uses the component name as the title; createWebScreen lets callers pass a
 * specific attendee, session, environment and title.
 */
package com.allenex.eventicious.services.event;

import com.allenex.eventicious.api.model.event.NetworkingComponent;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.web.UrlHandler;
import com.allenex.eventicious.ui.web.WebEnvironment;
import com.allenex.eventicious.ui.web.WebScreen;
import com.allenex.eventicious.ui.web.resource.WebResources;

public final class NetworkingHandler extends BaseComponentHandler<NetworkingComponent> {

    public NetworkingHandler(long componentId, NetworkingComponent component) {
        super(componentId, component);
    }

    @Override
    public ViewCreator createScreen() {
        return createWebScreen(-1, -1, WebEnvironment.MENU, component.getName());
    }

    /**
     * Yields null if the uuid, the settings or their base URL is missing. Otherwise WebResources
     * builds the URL from the whole component and the given ids.
     */
    public WebScreen createWebScreen(long attendeeId, long sessionId, WebEnvironment environment, String title) {
        if (getTag() == null) {
            return null;
        }

        NetworkingComponent.Settings settings = component.getSettings();

        if (settings == null) {
            return null;
        }

        if (settings.getBaseUrl() == null) {
            return null;
        }

        return new WebScreen(
                WebResources.fromNetworking(component, attendeeId, sessionId, title),
                environment,
                UrlHandler.createPdfHandler());
    }
}
