package com.allenex.eventicious.social;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * A link to a social network profile, shown by its account name rather than its whole address.
 */
public final class SocialLink {

    private final String url;
    private final String account;

    private SocialLink(final String url, final String account) {
        this.url = url;
        this.account = account;
    }

    /**
     * "https://twitter.com/jdoe" and "twitter.com/jdoe/" both give the account "jdoe"; text that
     * isn't a link, such as "@jdoe" or "jdoe", is taken as the account itself.
     */
    public static SocialLink parse(final String url) {
        final String text = url.trim();
        final Uri uri = Uri.parse(text.contains("://") ? text : "https://" + text);
        final List<String> segments = uri.getPathSegments();
        if (TextUtils.isEmpty(uri.getHost()) || !uri.getHost().contains(".") || segments.isEmpty()) {
            return new SocialLink(url, text.startsWith("@") ? text.substring(1) : text);
        }
        return new SocialLink(url, segments.get(segments.size() - 1));
    }

    /**
     * The account name, or the whole text when it names none.
     */
    public String getDisplayText() {
        return TextUtils.isEmpty(account) ? url : account;
    }
}
