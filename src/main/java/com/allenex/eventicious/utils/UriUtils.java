package com.allenex.eventicious.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Helpers for URIs given by users, pages and other apps.
 */
public final class UriUtils {

	private UriUtils() {
	}

	/**
	 * Gives a link typed without a scheme ("example.com/a") the http scheme and lower-cases the
	 * scheme, so "HTTPS://Example.com" and "example.com" both open in a browser.
	 */
	public static Uri normalize(final Uri uri) {
		if (TextUtils.isEmpty(uri.getScheme())) {
			final String text = uri.toString();
			return Uri.parse("http://" + (text.startsWith("//") ? text.substring(2) : text));
		}
		return uri.normalizeScheme();
	}

	/**
	 * The MIME type the content provider gives a content URI, or the one of the path's extension;
	 * null when neither is known.
	 */
	public static String getMimeType(final Context context, final Uri uri) {
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return context.getContentResolver().getType(uri);
		}
		final String path = uri.getPath();
		if (path == null || path.lastIndexOf('.') < 0) {
			return null;
		}
		final String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}
}
