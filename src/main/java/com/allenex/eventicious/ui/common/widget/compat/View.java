/*
 * A plain View with support background tinting. It owns a BackgroundTintHelper and routes each
 * tint getter, tint setter, background change and drawable state change to it, so the tint stays
 * applied to whichever background drawable is current.
 */
package com.allenex.eventicious.ui.common.widget.compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.TintableBackgroundView;
import android.util.AttributeSet;

/**
 * A View that supports background tinting through {@link TintableBackgroundView}.
 */
public class View extends android.view.View implements TintableBackgroundView {

	private BackgroundTintHelper backgroundHelper;

	public View(Context context) {
		this(context, null);
	}

	public View(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public View(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		backgroundHelper = new BackgroundTintHelper(this);
		// Reads the tint list and mode from the style only once the helper exists; tint values
		// given later in code go through the setters instead.
		backgroundHelper.loadFromAttributes(attrs, defStyleAttr);
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		// Null here only during the superclass constructor, which runs before backgroundHelper is
		// assigned.
		if (backgroundHelper != null) {
			backgroundHelper.onBackgroundResourceSet(resid);
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		if (backgroundHelper != null) {
			backgroundHelper.onBackgroundDrawableSet(background);
		}
	}

	@Override
	public void setSupportBackgroundTintList(ColorStateList tint) {
		if (backgroundHelper != null) {
			backgroundHelper.setSupportBackgroundTintList(tint);
		}
	}

	@Override
	public ColorStateList getSupportBackgroundTintList() {
		return backgroundHelper != null ? backgroundHelper.getSupportBackgroundTintList() : null;
	}

	@Override
	public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
		if (backgroundHelper != null) {
			backgroundHelper.setSupportBackgroundTintMode(tintMode);
		}
	}

	@Override
	public PorterDuff.Mode getSupportBackgroundTintMode() {
		return backgroundHelper != null ? backgroundHelper.getSupportBackgroundTintMode() : null;
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// The tint filter is built for one drawable state, so each state change rebuilds it, for
		// example picking the pressed color of a tint list while pressed.
		if (backgroundHelper != null) {
			backgroundHelper.applySupportBackgroundTint();
		}
	}
}
