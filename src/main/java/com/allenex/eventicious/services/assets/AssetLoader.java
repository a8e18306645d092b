package com.allenex.eventicious.services.assets;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Opens the files bundled with the app (src/main/assets) and local image URIs. Bundled files:
 * "event.properties" (property "eventId" of a branded build), "event.db" (its database),
 * "EventSettings_&lt;locale&gt;.json" (its settings per locale), the texts of each language under
 * the language code, and content files under their base names.
 */
public final class AssetLoader {

    private static final String ASSET_PREFIX = "/android_asset/";

    private final Context context;

    public AssetLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A bundled file; FileNotFoundException when there is none of that name.
     */
    public InputStream open(String name) throws IOException {
        return context.getAssets().open(name);
    }

    /**
     * A local image: "file:///android_asset/&lt;name&gt;" is a bundled file, another "file:" URI a
     * file on the device, "content:" a content provider's.
     */
    public InputStream openStream(String url) throws IOException {
        final Uri uri = Uri.parse(url);
        final String path = uri.getPath();
        if ("file".equals(uri.getScheme()) && path != null && path.startsWith(ASSET_PREFIX)) {
            return open(path.substring(ASSET_PREFIX.length()));
        }
        if ("file".equals(uri.getScheme()) && path != null) {
            return new FileInputStream(path);
        }
        final InputStream stream = context.getContentResolver().openInputStream(uri);
        if (stream == null) {
            throw new FileNotFoundException(url);
        }
        return stream;
    }

    public InputStream openDatabase() throws IOException {
        return open("event.db");
    }

    public InputStream openEventSettings(String locale) throws IOException {
        return open("EventSettings_" + locale + ".json");
    }

    public Properties getEventProperties() throws IOException {
        final Properties properties = new Properties();
        try (InputStream in = open("event.properties")) {
            properties.load(in);
        }
        return properties;
    }
}
