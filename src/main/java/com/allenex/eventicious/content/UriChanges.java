package com.allenex.eventicious.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;

/**
 * Changes of the app's own content: everything under its content authority (the package name, as
 * the FileProvider has it). Lists that show such content rebind their rows on each change.
 */
public final class UriChanges {

    private UriChanges() {
    }

    /**
     * Emits the changed Uri on the main thread for as long as it is subscribed; the observer is
     * unregistered on dispose.
     */
    public static Observable<Uri> observe(final Context context) {
        final ContentResolver resolver = context.getContentResolver();
        final Uri root = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(context.getPackageName())
                .build();

        return Observable.create(emitter -> {
            final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(final boolean selfChange, final Uri uri) {
                    emitter.onNext(uri != null ? uri : root);
                }
            };
            resolver.registerContentObserver(root, true, observer);
            emitter.setCancellable(() -> resolver.unregisterContentObserver(observer));
        });
    }
}
