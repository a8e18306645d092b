/*
 * Creates a menu web screen for a web view component, and returns null when the tag, the settings
 * or the URL is missing.
 */
package com.allenex.eventicious.services.event;

import com.allenex.eventicious.api.model.event.WebViewComponent;
import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.web.UrlHandler;
import com.allenex.eventicious.ui.web.WebEnvironment;
import com.allenex.eventicious.ui.web.WebScreen;
import com.allenex.eventicious.ui.web.resource.WebResources;

public final class WebViewItemProvider extends BaseComponentHandler<WebViewComponent> {


    public WebViewItemProvider(final long id, final WebViewComponent component) {

        super(id, component);
    }

    @Override
    public ViewCreator createScreen() {
        if (getTag() == null) {
            return null;
        }

        final WebViewComponent.Settings settings = component.getSettings();
        if (settings == null) {
            return null;
        }

        if (settings.getUrl() == null) {
            return null;
        }

        // The PDF flag picks the URL handler: PDF content gets the PDF handler, and everything
        // else gets the intent handler.
        return new WebScreen(
            WebResources.fromComponent(this.component),
            WebEnvironment.MENU,
            settings.isPdf() ? UrlHandler.createPdfHandler() : UrlHandler.createIntentHandler()
        );
    }
}
