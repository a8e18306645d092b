/*
 * Turns server components into WebResource objects and picks the matching ResourceLoader by
 * runtime type. Link and zip resources come from fromComponent or createLink, and networking ones
 * from fromNetworking. createLoader maps each one back to LinkLoader, ZipResourceLoader or
 * NetworkResourceLoader.
 */
package com.allenex.eventicious.ui.web.resource;

import android.content.Context;

import com.allenex.eventicious.api.model.event.NetworkingComponent;
import com.allenex.eventicious.api.model.event.WebViewComponent;

public final class WebResources {

    public static WebResource createLink(final String key, final String url) {
        return new LinkResource(key, url);
    }

    public static WebResource fromComponent(final WebViewComponent component) {
        final String url = component.getUrl();

        // Missing settings and a missing key both give the empty string, so the resource never
        // holds a null key; ZipResourceLoader rejects an empty key when it loads.
        String key = component.getSettings() != null ? component.getSettings().getKey() : null;

        if (key == null) {
            key = "";
        }

        // Without settings the type defaults to LINK, and every type other than ZIP also yields a
        // LinkResource.
        final WebViewComponent.Type type = component.getSettings() != null ? component.getSettings().getType() : WebViewComponent.Type.LINK;

        switch (type) {

            case ZIP:
                return new ZipResource(key, url);

            default:
                return new LinkResource(key, url);
        }
    }

    public static WebResource fromNetworking(final NetworkingComponent component,
                                             final long attendeeId,
                                             final long meetingId,
                                             final String title) {
        // A missing base URL becomes "" rather than null; the title and both ids are passed
        // through unchanged.
        final String key = component.getSettings() != null ? component.getSettings().getBaseUrl() : null;

        if (key == null) {
            return new NetworkResource("", title, attendeeId, meetingId);
        }

        return new NetworkResource(key, title, attendeeId, meetingId);
    }

    /**
     * Branches on the concrete class, so a WebResource of any other type gets
     * UnsupportedResourceLoader.
     */
    public static ResourceLoader createLoader(final Context context, final WebResource resource) {
        if (resource instanceof LinkResource) {
            return new LinkLoader(resource);
        }

        if (resource instanceof ZipResource) {
            return new ZipResourceLoader(context, resource);
        }

        if (resource instanceof NetworkResource) {
            final NetworkResource res = (NetworkResource)resource;

            return new NetworkResourceLoader(context, resource, res.getAttendeeId(), res.getMeetingId());
        }

        return new UnsupportedResourceLoader();
    }
}
