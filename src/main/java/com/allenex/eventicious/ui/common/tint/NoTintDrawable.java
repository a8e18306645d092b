/*
 * Wraps a drawable and ignores the tint, tint-list, tint-mode and color-filter calls made on the
 * wrapper, so those requests never reach the wrapped drawable.
 */
package com.allenex.eventicious.ui.common.tint;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.drawable.DrawableWrapper;

public class NoTintDrawable extends DrawableWrapper {
  /**
   * DrawableWrapper is a restricted support-library API, hence the lint suppression.
   */
  @SuppressLint("RestrictedApi")
  public NoTintDrawable(final Drawable drawable) {
    super(drawable);
  }

  @Override
  public void setTint(final int tintColor) {
    // Do nothing
  }

  @Override
  public void setTintList(final ColorStateList tint) {
    // Do nothing
  }

  @Override
  public void setTintMode(final PorterDuff.Mode tintMode) {
    // Do nothing
  }

  @Override
  public void setColorFilter(final ColorFilter cf) {
    // Do nothing
  }

  @Override
  public void setColorFilter(final int color, final PorterDuff.Mode mode) {
    // Do nothing
  }
}
