/*
 * Holds a tint list and mode, plus flags marking which was set; clear resets all four fields.
 */
package com.allenex.eventicious.ui.common.widget.compat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

class TintInfo {

	ColorStateList tintList;

	PorterDuff.Mode tintMode;

	boolean hasTintMode;

	boolean hasTintList;

	void clear() {
		tintList = null;
		hasTintList = false;

		tintMode = null;
		hasTintMode = false;
	}
}
