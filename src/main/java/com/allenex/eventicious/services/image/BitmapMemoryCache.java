package com.allenex.eventicious.services.image;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.picasso.Transformation;
import com.squareup.picasso.d;

// Bitmaps whose key carries the "required" transformation are also kept in a small local cache.
public class BitmapMemoryCache implements ImageCache, d {

    private final d delegate;

    private final BitmapLruCache lruCache = new BitmapLruCache(6);

    public BitmapMemoryCache(final d delegate) {
        this.delegate = delegate;
    }

    @Override
    public Bitmap a(@NonNull final String key) {
        final Bitmap bitmap = delegate.a(key);
        if (bitmap == null) {
            return getLocal(key);
        }
        return bitmap;
    }

    @Override
    public void a(@NonNull final String key, @NonNull final Bitmap bitmap) {
        putLocal(key, bitmap);

        delegate.a(key, bitmap);
    }

    @Override
    public int b() {
        return delegate.b();
    }

    @Override
    public int c() {
        return delegate.c();
    }

    @Override
    public void b(@NonNull final String key) {
        delegate.b(key);
    }

    private String requiredKey(@NonNull final String key) {

        if (key.contains("\n")) {
            final String[] split = key.split("\\n");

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
        return realKey != null ? lruCache.a(realKey) : null;
    }

    private void putLocal(@NonNull final String key,
                          @NonNull final Bitmap bitmap) {

        final String realKey = requiredKey(key);
        if (realKey != null) {
            lruCache.a(realKey, bitmap);
        }
    }

    @Override
    public void a() {
        lruCache.a();
    }

    private static class BitmapLruCache extends android.support.v4.g.g<String, Bitmap> {
        BitmapLruCache(final int maxSize) {
            super(maxSize);
        }
    }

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
