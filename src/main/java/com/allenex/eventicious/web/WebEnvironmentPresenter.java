package com.allenex.eventicious.web;

import android.net.Uri;

import com.allenex.eventicious.utils.UriUtils;

/**
 * The web address a link opens at, as the web screens take it.
 */
public final class WebEnvironmentPresenter {

    private WebEnvironmentPresenter() {
    }

    /**
     * A link without a scheme gets the default web one (see UriUtils.normalize).
     */
    public static Uri defaultWebUrl(final Uri uri) {
        return UriUtils.normalize(uri);
    }
}
