/*
 * Draws text as a QR code into an Android bitmap using ZXing's QRCodeWriter. render wraps the
 * drawing in a Single. renderBitmap encodes the text with the UTF-8 hint and copies each module of
 * the resulting matrix into a black and white RGB_565 bitmap of the requested size.
 */
package com.allenex.eventicious.services.qr;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.reactivex.Single;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Renders QR bitmaps using ZXing library.
 */

public class QrCodeRenderer implements QrRenderer {
    /**
     * Shared, read-only writer hints that set the character set to UTF-8, so the text is encoded
     * as UTF-8 bytes.
     */
    private static final Map<EncodeHintType, ?> HINTS;
    static {
        final Map<EncodeHintType, Object> writerHints = new HashMap<>(1);
        writerHints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
        HINTS = Collections.unmodifiableMap(writerHints);
    }

    @Override
    public Single<Bitmap> render(String text, int w, int h) {
        // fromCallable defers the encoding until subscription and runs it on the subscribing
        // thread; a WriterException arrives as onError.
        return Single.fromCallable(() -> renderBitmap(text, w, h));
    }

    private static Bitmap renderBitmap(String text, int w, int h) throws WriterException {
        final BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h, HINTS);

        final Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        // Each of the w×h pixels is set once, for example 90000 setPixel calls for a 300×300
        // image. RGB_565 has no alpha channel, so only opaque black and white are written.
        for (int x = 0; x < w; ++x) {
            for (int y = 0; y < h; ++y) {
                if (matrix.get(x, y)) {
                    image.setPixel(x, y, Color.BLACK);
                } else {
                    image.setPixel(x, y, Color.WHITE);
                }
            }
        }
        return image;
    }
}
