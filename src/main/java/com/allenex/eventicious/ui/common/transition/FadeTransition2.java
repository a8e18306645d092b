/*
 * Sets starting alphas only: the top outgoing view becomes opaque and each incoming view
 * transparent, while lower outgoing views keep their current alpha.
 */
package com.allenex.eventicious.ui.common.transition;

import android.view.View;

import java.util.Stack;

final class FadeTransition2 extends InstantTransition {

  @Override
  public void applyAlpha(final Stack<View> existingViews, final Stack<View> incomingViews) {
    if (!existingViews.isEmpty()) {
      existingViews.peek().setAlpha(1f);
    }
    for (final View view : incomingViews) {
      view.setAlpha(0f);
    }
  }
}
