/*
 * Layers a Picasso memory cache over another Cache. Keys marked with RequiredTransformation are
 * also copied into a private LRU that holds at most six bitmaps. A get falls back to that LRU only
 * when the delegate misses, so marked images stay available after the delegate evicts them. Size
 * figures describe only the delegate, while clear and clearKeyUri act on both caches.
 */
package com.allenex.eventicious.services.image;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.Cache;

// Bitmaps whose key carries the "required" transformation are also kept in a small local cache.
public class BitmapMemoryCache implements ImageCache, Cache {

    private final Cache delegate;

    private final BitmapLruCache lruCache = new BitmapLruCache(6);

    public BitmapMemoryCache(final Cache delegate) {
        this.delegate = delegate;
    }

    @Override
    public Bitmap get(@NonNull final String key) {
        final Bitmap bitmap = delegate.get(key);
        if (bitmap == null) {
            return getLocal(key);
        }
        return bitmap;
    }

    @Override
    public void set(@NonNull final String key, @NonNull final Bitmap bitmap) {
        putLocal(key, bitmap);

        delegate.set(key, bitmap);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public int maxSize() {
        return delegate.maxSize();
    }

    @Override
    public void clearKeyUri(@NonNull final String key) {
        delegate.clearKeyUri(key);
        // Iterating a snapshot copy lets entries be removed inside the loop; it matches keys such
        // as uri + "\n" + "required" that were derived from this uri.
        for (final String localKey : lruCache.snapshot().keySet()) {
            if (localKey.startsWith(key + "\n")) {
                lruCache.remove(localKey);
            }
        }
    }

    private String requiredKey(@NonNull final String key) {

        if (key.contains("\n")) {
            final String[] split = key.split("\\n");

            // Starting at index 1 skips the uri segment, so "a.png\nrequired" qualifies, while a
            // bare "required" key has no newline and yields null.
            for (int i = 1; i < split.length; i++) {
                if (RequiredTransformation.KEY.equals(split[i])) {
                    return key;
                }
            }
        }

        return null;
    }

    @Nullable
    private Bitmap getLocal(@NonNull final String key) {
        final String realKey = requiredKey(key);
        return realKey != null ? lruCache.get(realKey) : null;
    }

    private void putLocal(@NonNull final String key,
                          @NonNull final Bitmap bitmap) {

        final String realKey = requiredKey(key);
        if (realKey != null) {
            lruCache.put(realKey, bitmap);
        }
    }

    @Override
    public void clear() {
        lruCache.evictAll();
        delegate.clear();
    }

    private static class BitmapLruCache extends android.support.v4.util.LruCache<String, Bitmap> {
        BitmapLruCache(final int maxSize) {
            super(maxSize);
        }
    }

    /**
     * Leaves the bitmap untouched; its only effect is to add "required" to the request's cache
     * key, which makes the local LRU keep the result.
     */
    public static class RequiredTransformation implements Transformation {

        public static final String KEY = "required";

        @Override
        public Bitmap transform(final Bitmap source) {
            return source;
        }

        @Override
        public String key() {
            return KEY;
        }
    }
}
