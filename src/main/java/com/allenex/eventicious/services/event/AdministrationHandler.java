/*
 * Turns an administration component into a web screen, or into no screen when it lacks a uuid,
 * settings or a base URL. createScreen passes the menu environment and the component name as the
 * title into createWebScreen.
 */
package com.allenex.eventicious.services.event;

import com.allenex.eventicious.api.model.event.AdministrationComponent;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.web.UrlHandler;
import com.allenex.eventicious.ui.web.WebEnvironment;
import com.allenex.eventicious.ui.web.WebScreen;
import com.allenex.eventicious.ui.web.resource.WebResources;

public final class AdministrationHandler extends BaseComponentHandler<AdministrationComponent> {

    public AdministrationHandler(long componentId, AdministrationComponent component) {
        super(componentId, component);
    }

    @Override
    public ViewCreator createScreen() {
        return createWebScreen(WebEnvironment.MENU, component.getName());
    }

    /**
     * Returns null at the first missing piece, so callers must handle a null screen. Otherwise the
     * link is built from the base URL plus the title, and PDF links go through the PDF URL
     * handler.
     */
    public WebScreen createWebScreen(WebEnvironment environment, String title) {
        if (getTag() == null) {
            return null;
        }

        AdministrationComponent.Settings settings = component.getSettings();

        if (settings == null) {
            return null;
        }

        if (settings.getBaseUrl() == null) {
            return null;
        }

        return new WebScreen(WebResources.createLink(settings.getBaseUrl(), title), environment, UrlHandler.createPdfHandler());
    }
}
