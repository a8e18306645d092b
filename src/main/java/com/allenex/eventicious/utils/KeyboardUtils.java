/*
 * Hides or shows the soft keyboard for a view. Showing waits 100 ms, and focusAndShowKeyboard also
 * waits for the view's first layout before focusing and showing.
 */
package com.allenex.eventicious.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Some keyboard utils.
 */
public final class KeyboardUtils {

	/**
	 * Hides the keyboard without waiting for any result.
	 */
	public static void hideKeyboard(final View view) {
		hideKeyboard(view, null);
	}

	/**
	 * Tries to hide the keyboard
	 *
	 * @param callback callback which is called once keyboard is really hidden
	 */
	public static void hideKeyboard(final View view, final Runnable callback) {
		if (view != null) {
			final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				if (callback == null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				} else {
					// The ResultReceiver is created on the view's handler. The callback runs
					// whatever result code the input method sends back.
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0, new ResultReceiver(view.getHandler()) {
						@Override
						protected void onReceiveResult(final int resultCode, final Bundle resultData) {
							callback.run();
						}
					});
				}
			}
		}
	}

	/**
	 * A null view does nothing. Otherwise the InputMethodManager is fetched now but used only
	 * after the 100 ms delay.
	 */
	public static void showKeyboard(final View view) {
		if (view != null) {
			final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			view.postDelayed(() -> showKeyboardNow(imm, view), 100);
		}
	}

	private static void showKeyboardNow(final InputMethodManager imm, final View view) {
		// The null check is deferred until the posted runnable runs.
		if (imm != null) {
			imm.showSoftInput(view, 0);
		}
	}

	public static void focusAndShowKeyboard(final View view) {
		// An already laid-out view is focused and shown at once. Otherwise the work waits for the
		// next layout pass.
		if (view.isLaidOut()) {
			view.requestFocus();
			showKeyboard(view);
		} else {
			view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(final View view, final int left, final int top,
					final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight,
					final int oldBottom) {

					// The listener removes itself, so focus and the keyboard request happen once
					// rather than on every later layout.
					view.removeOnLayoutChangeListener(this);

					view.requestFocus();
					showKeyboard(view);
				}
			});
		}
	}

}
