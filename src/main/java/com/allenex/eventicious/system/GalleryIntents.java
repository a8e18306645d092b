package com.allenex.eventicious.system;

import android.content.Context;
import android.content.Intent;

/**
 * The intent that picks an image from the gallery (or any app that serves images).
 */
public final class GalleryIntents {

    private GalleryIntents() {
    }

    public static Intent getGalleryIntent() {
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    public static boolean isGalleryAvailable(final Context context) {
        return getGalleryIntent().resolveActivity(context.getPackageManager()) != null;
    }
}
