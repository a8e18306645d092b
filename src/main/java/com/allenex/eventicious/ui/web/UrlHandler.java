/*
 * Decides how links clicked in a web page are handled: the base method sends mailto, tel and
 * intent URLs to system apps, and each of the two nested handlers decides what happens to every
 * other URL. A true result means the link was consumed and the WebView should not load it; false
 * leaves loading to the WebView. The handlers hold no state, so they are parcelled with empty
 * bodies and rebuilt through each subclass's CREATOR.
 */
package com.allenex.eventicious.ui.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.allenex.eventicious.logging.Logger2;
import com.allenex.eventicious.services.intents.SystemIntents;

import java.net.URISyntaxException;

public abstract class UrlHandler implements Parcelable {

    /**
     * Mailto, tel and intent schemes return true even when no app can take them, so the WebView
     * never tries to load them; any other scheme returns false so the subclass can decide.
     */
    protected boolean shouldOverrideUrl(final WebView view, final Uri url) {
        final Context context = view.getContext();

        if (url.getScheme().equalsIgnoreCase("mailto")) {
            final String address = url.getSchemeSpecificPart();
            if (SystemIntents.canEmail(context, address)) {
                SystemIntents.sendEmail(context, address, null);
            }
            return true;
        } else if (url.getScheme().equalsIgnoreCase("tel")) {
            final String number = url.getSchemeSpecificPart();
            if (SystemIntents.canDial(context, number)) {
                SystemIntents.dial(context, number);
            }
            return true;
        } else if (url.getScheme().equalsIgnoreCase("intent")) {
            Intent intent = new Intent();
            try {
                intent = Intent.parseUri(String.valueOf(url), Intent.URI_INTENT_SCHEME);
                // With the browsable category added and component and selector cleared, resolution
                // matches only by the parsed action, data and categories among activities that
                // accept browsable intents, not by a class named in the URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                } else {
                    // With no matching activity, a fallback URL supplied by the page loads in the
                    // same WebView when it is an http or https URL. Without one, the store details
                    // page for the intent's package is tried.
                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                    if (fallbackUrl != null) {
                        final String fallbackScheme = Uri.parse(fallbackUrl).getScheme();
                        if ("http".equalsIgnoreCase(fallbackScheme) || "https".equalsIgnoreCase(fallbackScheme)) {
                            view.loadUrl(fallbackUrl);
                        }
                        return true;
                    }
                    // Reached only when the page gave no fallback URL; the store link is built
                    // from the parsed intent's package and started only if some activity resolves
                    // it.
                    intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + intent.getPackage()));
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    }
                }
            } catch (URISyntaxException e) {
                // Parsing failed before assignment, so the logged intent is still the empty one
                // created above; the link is still reported as consumed.
                Logger2.debug("WebViewClient", "Cannot start activity with intent: %s", intent.toString());
            }
            return true;
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // No-op
    }

    /**
     * With the constructor private, only the nested handlers can extend this class; outside it,
     * instances come from the two factories or from unparcelling.
     */
    private UrlHandler() {
        // No-op
    }

    public static UrlHandler createPdfHandler() {
        return new PdfUrlHandler();
    }

    public static UrlHandler createIntentHandler() {
        return new IntentUrlHandler();
    }

    private static final class PdfUrlHandler extends UrlHandler {

        @Override
        public boolean shouldOverrideUrl(final WebView view, final Uri url) {
            if (super.shouldOverrideUrl(view, url)) {
                return true;
            }

            // A URL ending in .pdf, such as one for a.pdf, is reloaded through the docs viewer URL
            // built from it; the match is case-sensitive, and anything else returns false so the
            // WebView loads it itself.
            if (url.toString().endsWith(".pdf")) {
                view.loadUrl(SystemIntents.docsViewerUrl(url.toString()));
                return true;
            }

            return false;
        }

        /**
         * Reads nothing because writeToParcel writes nothing; the concrete class that
         * writeParcelable records is what selects this creator.
         */
        public static final Creator<PdfUrlHandler> CREATOR = new Creator<PdfUrlHandler>() {
            @Override
            public PdfUrlHandler createFromParcel(Parcel source) {
                return new PdfUrlHandler(source);
            }

            @Override
            public PdfUrlHandler[] newArray(int size) {
                return new PdfUrlHandler[size];
            }
        };

        PdfUrlHandler() {
        }

        protected PdfUrlHandler(final Parcel in) {
        }
    }

    private static final class IntentUrlHandler extends UrlHandler {

        @Override
        public boolean shouldOverrideUrl(final WebView view, final Uri url) {
            if (super.shouldOverrideUrl(view, url)) {
                return true;
            }

            // Every URL the base method did not consume goes to an external ACTION_VIEW activity;
            // the method returns true even when none resolves, so this handler never lets the
            // WebView navigate.
            final Intent intent = new Intent(Intent.ACTION_VIEW, url);
            final Context context = view.getContext();

            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            } else {
                Logger2.debug("WebViewClient", "Cannot start activity with intent: %s", intent.toString());
            }

            return true;
        }

        public static final Creator<IntentUrlHandler> CREATOR = new Creator<IntentUrlHandler>() {
            @Override
            public IntentUrlHandler createFromParcel(final Parcel source) {
                return new IntentUrlHandler(source);
            }

            @Override
            public IntentUrlHandler[] newArray(final int size) {
                return new IntentUrlHandler[size];
            }
        };

        IntentUrlHandler() {
        }

        protected IntentUrlHandler(final Parcel in) {
        }
    }
}
