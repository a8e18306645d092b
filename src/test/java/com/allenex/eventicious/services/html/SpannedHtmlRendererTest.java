/*
 * Renders HTML through the app component's HtmlRenderer, with styles taken from a text view, then
 * inspects the result's spans and plain text, the intent a tapped link starts, and the output for
 * empty input.
 */
package com.allenex.eventicious.services.html;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpannedHtmlRendererTest {

    /**
     * A real activity, so that a link's click starts an activity the shadow can record.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final HtmlRenderer renderer = App.getApp(activity).getAppComponent().getFiles();
    // as the screens build it, from the text view that shows the result
    private final HtmlStyles styles = new HtmlStyles(new TextView(activity));

    @Test
    public void linksAndListsBecomeSpans() {
        final Spanned text = (Spanned) renderer.render("<p>Read <a href=\"https://events.example/rules\">the rules</a> first.</p>"
                + "<ul><li>Badge</li><li>Ticket</li></ul><ol><li>Arrive</li><li>Sign in</li></ol>", styles).blockingGet();

        final URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        // The link span covers only the anchor text, not the sentence around it.
        assertEquals("the rules", spanned(text, links[0]));
        assertEquals("https://events.example/rules", links[0].getURL());

        final BulletSpan[] bullets = text.getSpans(0, text.length(), BulletSpan.class);
        // Only the unordered items carry a BulletSpan; the two ordered items are not counted here.
        assertEquals(2, bullets.length);
        assertEquals("Badge", spanned(text, bullets[0]));
        assertEquals("Ticket", spanned(text, bullets[1]));

        // numbered items carry their number, the style sheet leaves no text behind
        assertEquals("Read the rules first.\nBadge\nTicket\n1. Arrive\n2. Sign in", text.toString());
    }

    @Test
    public void aLinkOpensThroughTheSystemIntents() {
        final Spanned text = (Spanned) renderer.render("<a href=\"https://events.example/map\">Map</a>", styles).blockingGet();
        // Clicking the span with any view is enough to launch the link.
        text.getSpans(0, text.length(), URLSpan.class)[0].onClick(new View(activity));

        final Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://events.example/map"), intent.getData());
    }

    @Test
    public void emptyHtmlGivesEmptyText() {
        final CharSequence text = renderer.render("", styles).blockingGet();

        // Empty input still yields a text, of length zero.
        assertTrue(text.length() == 0);
    }

    private static String spanned(Spanned text, Object span) {
        // Returns exactly the text between the span's start and end.
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }
}
