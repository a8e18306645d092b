package com.allenex.eventicious.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Clipboard utils.
 */
public final class ClipboardUtils {

	private ClipboardUtils() {
	}

	/**
	 * @return the text of the clipboard's first item, or null when the clipboard holds no text
	 */
	public static String getText(final Context context) {
		final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (clipboard == null || !clipboard.hasPrimaryClip()) {
			return null;
		}

		final ClipData clip = clipboard.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return null;
		}

		final CharSequence text = clip.getItemAt(0).coerceToText(context);
		return text != null && text.length() > 0 ? text.toString() : null;
	}
}
