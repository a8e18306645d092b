package com.allenex.eventicious.services.html;

import io.reactivex.Single;

/**
 * Contract for turning an HTML string and styles into styled character sequences.
 */
public interface HtmlRenderer {

    /**
     * Renders the specified HTML content into styled text.
     */
    Single<CharSequence> render(String html, HtmlStyles styles);

    /**
     * The name some views use for {@link #render}.
     */
    default Single<CharSequence> loadHtml(String html, HtmlStyles styles) {
        return render(html, styles);
    }

    /**
     * The name the session description uses for {@link #render}.
     */
    default Single<CharSequence> parse(String html, HtmlStyles styles) {
        return render(html, styles);
    }
}
