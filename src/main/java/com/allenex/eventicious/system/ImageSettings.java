package com.allenex.eventicious.system;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Camera capture intents: whether a camera app is there, and the intent that takes a photo into
 * an output uri.
 */
public final class ImageSettings {

    private ImageSettings() {
    }

    /**
     * How the camera app should store the photo.
     */
    public static final class CompressSettings {
        public int quality;
        public Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    }

    /**
     * True when the device has a camera and an app answers the capture intent.
     */
    public static boolean isAvailable(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                && new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(packageManager) != null;
    }

    public static boolean isCameraAvailable(final Context context) {
        return isAvailable(context);
    }

    /**
     * The camera app writes the photo into output, which is granted to it.
     */
    public static Intent createIntent(final Uri output, final CompressSettings settings) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", settings.format.toString());
        intent.putExtra("quality", settings.quality);
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static Intent createCameraIntent(final Uri output, final CompressSettings settings) {
        return createIntent(output, settings);
    }
}
