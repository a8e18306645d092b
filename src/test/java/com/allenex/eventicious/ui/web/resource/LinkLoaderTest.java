package com.allenex.eventicious.ui.web.resource;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A web module given as a link opens the link's address, with the web scheme added to an
 * address typed without one.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkLoaderTest {

    private static Uri load(final String link) {
        final List<ResourceLoader.ResourceResult> results =
                new LinkLoader(new LinkResource(link, "Agenda")).load().toList().blockingGet();
        assertEquals(1, results.size());
        return ((ResourceLoader.UriValue) results.get(0)).getKey();
    }

    @Test
    public void opensTheLinkWithAWebScheme() {
        assertEquals("https://example.com/agenda?day=1", load("https://example.com/agenda?day=1").toString());
        assertEquals("http://example.com/agenda", load("example.com/agenda").toString());
        assertEquals("https://Example.com/a", load("HTTPS://Example.com/a").toString());
    }
}
