/*
 * Keeps background tint for one view. loadFromAttributes reads a tint list and mode from the style
 * at construction, and the setters store tint values in backgroundTint. applySupportBackgroundTint
 * then pushes them onto the current background drawable. The owning view must call
 * applySupportBackgroundTint again whenever its background or drawable state changes, because the
 * filter is resolved for the state at that moment. On API 21 only, a tint held by the framework
 * view takes the place of the stored one.
 */
package com.allenex.eventicious.ui.common.widget.compat;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v7.appcompat.R;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;

class BackgroundTintHelper {

	private final android.view.View view;

	/**
	 * Scratch TintInfo reused by applyFrameworkBackgroundTint and created on first need; it
	 * carries no values between calls.
	 */
	private TintInfo internalTint;

	private TintInfo backgroundTint;

	BackgroundTintHelper(android.view.View view) {
		this.view = view;
	}

	@SuppressLint("PrivateResource")
	void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
		TintTypedArray ta = TintTypedArray.obtainStyledAttributes(view.getContext(), attrs,
				R.styleable.ViewBackgroundHelper, defStyleAttr, 0);
		try {
			if (ta.hasValue(1)) {
				ViewCompat.setBackgroundTintList(view, ta.getColorStateList(1));
			}
			if (ta.hasValue(2)) {
				// A missing value reads as -1, which matches no case in parseTintMode, so the mode
				// passed on is null.
				ViewCompat.setBackgroundTintMode(view, DrawableTintHelper.parseTintMode(ta.getInt(
						2, -1), null));
			}
		} finally {
			ta.recycle();
		}
	}

	void onBackgroundResourceSet(int resId) {
		applySupportBackgroundTint();
	}

	void onBackgroundDrawableSet(Drawable drawable) {
		applySupportBackgroundTint();
	}

	void setSupportBackgroundTintList(ColorStateList tint) {
		if (backgroundTint == null) {
			backgroundTint = new TintInfo();
		}
		// hasTintList is set even for a null list; applyTint then builds a null filter, which
		// clears any color filter set before.
		backgroundTint.tintList = tint;
		backgroundTint.hasTintList = true;
		applySupportBackgroundTint();
	}

	ColorStateList getSupportBackgroundTintList() {
		return backgroundTint != null ? backgroundTint.tintList : null;
	}

	void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
		if (backgroundTint == null) {
			backgroundTint = new TintInfo();
		}
		backgroundTint.tintMode = tintMode;
		backgroundTint.hasTintMode = true;
		applySupportBackgroundTint();
	}

	PorterDuff.Mode getSupportBackgroundTintMode() {
		return backgroundTint != null ? backgroundTint.tintMode : null;
	}

	void applySupportBackgroundTint() {
		final Drawable background = view.getBackground();
		if (background != null) {
			// When the framework tint is applied, the stored backgroundTint is skipped; if the
			// view has neither a list nor a mode, the stored tint is used instead.
			if (isBackgroundTintBroken() && applyFrameworkBackgroundTint(background)) {
				// The view's own tint values have already been applied
				return;
			}
			if (backgroundTint != null) {
				DrawableTintHelper.applyTint(background, backgroundTint, view.getDrawableState());
			}
		}
	}

	private boolean isBackgroundTintBroken() {
		final int sdk = Build.VERSION.SDK_INT;
		if (sdk < 21) {
			return false;
		}
		return sdk == 21;
	}

	private boolean applyFrameworkBackgroundTint(Drawable background) {
		if (internalTint == null) {
			internalTint = new TintInfo();
		}
		final TintInfo info = internalTint;
		info.clear();
		// Copy the view's own background tint values and apply them to the drawable
		final ColorStateList tintList = ViewCompat.getBackgroundTintList(view);
		if (tintList != null) {
			info.hasTintList = true;
			info.tintList = tintList;
		}
		final PorterDuff.Mode mode = ViewCompat.getBackgroundTintMode(view);
		if (mode != null) {
			info.hasTintMode = true;
			info.tintMode = mode;
		}

		if (info.hasTintList || info.hasTintMode) {
			DrawableTintHelper.applyTint(background, info, view.getDrawableState());
			return true;
		}
		return false;
	}
}
