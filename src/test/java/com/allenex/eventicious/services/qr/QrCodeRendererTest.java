/*
 * Renders a signed payload into a 500 by 500 QR bitmap, reads the bitmap's pixels back through
 * ZXing, and checks that the decoded text equals the payload.
 */
package com.allenex.eventicious.services.qr;

import android.graphics.Bitmap;

import com.allenex.eventicious.HexKt;
import com.allenex.eventicious.HmacKt;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class QrCodeRendererTest {

    @Test
    public void bitmapDecodesBackToTheSignedPayload() throws Exception {
        // built as the profile card builds it: version, name, profile id, signature prefix
        final String signature = HexKt.toHex(HmacKt.hmacSha1("4217", "QR_SIGNING_KEY")).substring(0, 20);
        // The name holds non-ASCII letters, so the round trip fails unless both the renderer and
        // the reader handle UTF-8.
        final String payload = "v2,Анна Müller,42," + signature;

        // blockingGet waits for the renderer's single result, so the test sees a finished bitmap.
        final Bitmap bitmap = new QrCodeRenderer().render(payload, 500, 500).blockingGet();

        assertEquals(500, bitmap.getWidth());
        assertEquals(500, bitmap.getHeight());
        final int[] pixels = new int[500 * 500];
        // A stride of 500 fills the array row by row with ARGB ints, the layout RGBLuminanceSource
        // expects.
        bitmap.getPixels(pixels, 0, 500, 0, 0, 500, 500);
        final BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(500, 500, pixels)));
        // The CHARACTER_SET hint makes the reader take the bytes as UTF-8, which the non-ASCII
        // name needs to match.
        final String decoded = new QRCodeReader()
                .decode(image, Collections.singletonMap(DecodeHintType.CHARACTER_SET, "UTF-8"))
                .getText();
        assertEquals(payload, decoded);
    }
}
