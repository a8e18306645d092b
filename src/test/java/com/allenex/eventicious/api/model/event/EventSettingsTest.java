/*
 * Checks that Gson turns event settings JSON into a list of components and a theme. Each
 * component's class is chosen by its "type" field. Entries with an unknown type or no type are
 * left out. An empty object falls back to no components, the LIGHT theme and DEFAULT_COLOR.
 */
package com.allenex.eventicious.api.model.event;

import com.allenex.eventicious.api.model.Theme;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventSettingsTest {

    @Test
    public void componentsAreChosenByTypeAndUnknownOnesDropped() {
        // Four entries go in: a Schedule, the unknown type "Teleport", one with no type, and a
        // WebView.
        final EventSettings settings = new Gson().fromJson("{\"components\":["
                + "{\"type\":\"Schedule\",\"name\":\"Programme\",\"acl\":[3]},"
                + "{\"type\":\"Teleport\",\"name\":\"?\"},"
                + "{\"name\":\"untyped\"},"
                + "{\"type\":\"WebView\",\"settings\":{\"url\":\"https://x.example/a.pdf\",\"pdf\":true}}],"
                + "\"theme\":{\"color\":\"#336699\",\"theme\":\"dark\"}}", EventSettings.class);

        // Only the Schedule and the WebView are kept, in their input order.
        assertEquals(2, settings.getComponents().size());
        assertTrue(settings.getComponents().get(0) instanceof ScheduleComponent);
        // The "acl" array is read back through getGroups, so 3 comes out as a Long.
        assertEquals(3L, (long) settings.getComponents().get(0).getGroups().get(0));
        final WebViewComponent web = (WebViewComponent) settings.getComponents().get(1);
        // The WebView's "url" setting is read back through getKey.
        assertEquals("https://x.example/a.pdf", web.getSettings().getKey());
        assertTrue(web.getSettings().isPdf());
        assertEquals(Theme.DARK, EventSettingsKt.getTheme(settings));
        // "#336699" has no alpha, so it comes back opaque as 0xFF336699.
        assertEquals(0xFF336699, settings.getTheme().getColor());
    }

    @Test
    public void missingSectionsFallBackToEmptyAndLight() {
        final EventSettings settings = new Gson().fromJson("{}", EventSettings.class);
        assertTrue(settings.getComponents().isEmpty());
        assertEquals(Theme.LIGHT, EventSettingsKt.getTheme(settings));
        assertEquals(EventSettings.DEFAULT_COLOR, EventSettingsKt.getPrimaryColor(settings));
    }
}
