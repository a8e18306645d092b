/*
 * Starts an image request for a URL on the global Picasso instance; the caller goes on to set up
 * the returned request and load it.
 */
package com.allenex.eventicious.services.images;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Image requests of the app's Picasso instance.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static RequestCreator load(Context context, String url) {
        return Picasso.get().load(url);
    }
}
