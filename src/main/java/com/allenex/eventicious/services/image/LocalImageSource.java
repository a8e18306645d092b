package com.allenex.eventicious.services.image;

import android.net.Uri;

import com.allenex.eventicious.services.assets.AssetLoader;

import java.io.IOException;

import okio.Okio;
import okio.Source;

/**
 * Images on the device (bundled, in a file or from a content provider), read without a download.
 */
public final class LocalImageSource {

    private final AssetLoader assetLoader;

    public LocalImageSource(AssetLoader assetLoader) {
        this.assetLoader = assetLoader;
    }

    /**
     * True for "file:" and "content:" URIs; any other URI is downloaded.
     */
    public boolean isLocal(Uri uri) {
        return "file".equals(uri.getScheme()) || "content".equals(uri.getScheme());
    }

    public Source openSource(Uri uri) throws IOException {
        return Okio.source(assetLoader.openStream(uri.toString()));
    }
}
