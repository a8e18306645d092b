/*
 * Turns HTML strings into styled text with HtmlSpanner. The markup is first given a CSS block from
 * HtmlStyles, plus a UTF-8 meta tag and a body element where these are absent. Anchor tags go
 * through a custom handler whose spans open their URL via SystemIntents.openUrl when tapped.
 * Wrapping and parsing happen inside the Single's map steps, so they run when the Single is
 * subscribed.
 */
package com.allenex.eventicious.services.html;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import io.reactivex.functions.Function;
import io.reactivex.Single;

import com.allenex.eventicious.services.intents.SystemIntents;

import net.nightwhistler.htmlspanner.HtmlSpanner;
import net.nightwhistler.htmlspanner.SpanStack;
import net.nightwhistler.htmlspanner.TagNodeHandler;

import org.htmlcleaner.TagNode;

/**
 * Renders HTML using HtmlSpanner library.
 */
public final class SpannedHtmlRenderer implements HtmlRenderer {

    private final HtmlSpanner htmlSpanner;

    public SpannedHtmlRenderer(Context context) {
        this(new HtmlSpanner(context.getApplicationContext()));
    }

    private SpannedHtmlRenderer(HtmlSpanner htmlSpanner) {
        this.htmlSpanner = htmlSpanner;
        // Registers the link handler for a tags once at construction, before any rendering.
        htmlSpanner.registerHandler("a", new LinkTagHandler());
    }

    @Override
    public Single<CharSequence> render(String html, HtmlStyles styles) {
        // Null or empty input gives an empty string at once, without calling the spanner.
        return TextUtils.isEmpty(html)
                ? Single.just("")
                : Single.just(html)
                .map(v -> applyStyle(styles, v))
                .map((Function<String, CharSequence>) htmlSpanner::fromHtml);
    }

    private static String applyStyle(HtmlStyles styles, String html) {
        return wrapDocument(html, styles);
    }

    private static String wrapDocument(String html, HtmlStyles styles) {
        final String lowerHtml = html.toLowerCase();

        // The checks use a lowercased copy, so tag case does not matter, but only bare tags match.
        // A body tag with attributes is not seen, so the content gets wrapped in another body.
        final boolean shouldAddBody = !lowerHtml.contains("<body>") || !lowerHtml.contains("</body>");
        final boolean shouldAddMeta = !lowerHtml.contains("meta charset");

        // When both a body pair and a charset meta are present, the input is returned untouched,
        // with no CSS added. Example: "<p>Hi</p>" becomes the style block, the meta tag and
        // "<body><p>Hi</p></body>".
        if (!(shouldAddMeta || shouldAddBody)) {
            return html;
        }

        final StringBuilder optimizedHtml = new StringBuilder(styles.buildCss());

        if (shouldAddMeta) {
            optimizedHtml.append("<meta charset=\"UTF-8\">");
        }

        if (shouldAddBody) {
            optimizedHtml.append(String.format("<body>%s</body>", html));
        } else {
            optimizedHtml.append(html);
        }

        return optimizedHtml.toString();
    }

    private static class LinkSpan extends URLSpan {

        /**
         * Rebuilds the span from a Parcel as a LinkSpan, so its click behaviour survives
         * parceling.
         */
        public static final Parcelable.Creator<LinkSpan> CREATOR = new Parcelable.Creator<LinkSpan>() {
            @Override
            public LinkSpan createFromParcel(Parcel in) {
                return new LinkSpan(in);
            }

            @Override
            public LinkSpan[] newArray(int size) {
                return new LinkSpan[size];
            }
        };

        LinkSpan(String url) {
            super(url);
        }

        LinkSpan(Parcel src) {
            super(src);
        }

        @Override
        public void onClick(View widget) {
            SystemIntents.openUrl(widget.getContext(), getURL());
        }
    }

    private static class LinkTagHandler extends TagNodeHandler {

        @Override
        public void handleTagNode(TagNode node, SpannableStringBuilder builder, int start, int end, SpanStack spanStack) {
            final String href = node.getAttributeByName("href");
            // href is null when the tag has none; openUrl then returns without doing anything.
            spanStack.pushSpan(new LinkSpan(href), start, end);
        }
    }
}
