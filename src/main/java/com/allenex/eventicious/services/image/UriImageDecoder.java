/*
 * Decodes one whole image for the subsampling image view from the path given at construction. The
 * uri the view passes in plays no part. File and content paths are read through the app's media
 * asset loader. Any other path is fetched through the app's data provider. The stream is then
 * decoded into a bitmap.
 */
package com.allenex.eventicious.services.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.allenex.eventicious.App;
import com.davemorrissey.labs.subscaleview.decoder.ImageDecoder;

import java.io.InputStream;

import okhttp3.Request;
import okio.Okio;

/**
 * An {@link ImageDecoder} for one image path: local images are read through the asset loader, all
 * others downloaded, as {@link UriRegionDecoder} does for regions.
 */
public final class UriImageDecoder implements ImageDecoder {

    private final String path;

    public UriImageDecoder(final String path) {
        this.path = path;
    }

    @Override
    public Bitmap decode(final Context context, final Uri uri) throws Exception {
        final App.AppComponent component = App.getApp(context).getAppComponent();
        final LocalImageSource localSource = new LocalImageSource(component.getMedia());
        final Uri image = Uri.parse(path);

        // try-with-resources closes whichever stream was opened, whether decoding succeeds or
        // throws.
        try (InputStream stream = localSource.isLocal(image)
                ? Okio.buffer(localSource.openSource(image)).inputStream()
                : component.getDataProvider().load(new Request.Builder().url(path).build()).body().byteStream()) {
            final Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // BitmapFactory gives null rather than throwing for data it cannot decode, so null
            // becomes an exception for the caller.
            if (bitmap == null) {
                throw new RuntimeException("Image decoder returned null bitmap - image format may not be supported");
            }
            return bitmap;
        }
    }
}
