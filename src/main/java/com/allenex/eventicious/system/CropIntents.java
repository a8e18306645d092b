package com.allenex.eventicious.system;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Builds the system crop intent ("com.android.camera.action.CROP") that crops an image into an
 * output uri.
 */
public final class CropIntents {

    private CropIntents() {
    }

    /**
     * Crop settings sent to the crop activity as extras.
     */
    public static final class CropOptions {
        public int aspectX;
        public int aspectY;
        public int outputX;
        public int outputY;
        public boolean scale;
        public boolean scaleUpIfNeeded;
        public Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;
    }

    /**
     * The crop activity reads the source and writes the result into output; both uris are granted
     * to it.
     */
    public static Intent createCropIntent(final Uri source, final Uri output, final CropOptions options) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", options.aspectX);
        intent.putExtra("aspectY", options.aspectY);
        intent.putExtra("outputX", options.outputX);
        intent.putExtra("outputY", options.outputY);
        intent.putExtra("scale", options.scale);
        intent.putExtra("scaleUpIfNeeded", options.scaleUpIfNeeded);
        intent.putExtra("outputFormat", options.outputFormat.toString());
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // The output uri goes in the clip data too, so the write grant reaches it.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
