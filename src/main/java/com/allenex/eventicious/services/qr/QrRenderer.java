package com.allenex.eventicious.services.qr;

import android.graphics.Bitmap;

import io.reactivex.Single;

/**
 * Renders QR bitmaps from texts.
 */

public interface QrRenderer {
    /**
     * Produces a QR image of exactly width by height pixels that encodes the given text.
     */
    Single<Bitmap> render(String text, int width, int height);
}
