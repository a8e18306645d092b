/*
 * Sets starting alphas for outgoing and incoming view stacks, then animates between them as a
 * Completable.
 */
package com.allenex.eventicious.ui.common.transition;

import android.view.View;

import io.reactivex.Completable;

import java.util.Stack;

public interface AlphaAnimator {

  void applyAlpha(Stack<View> existingViews, Stack<View> incomingViews);

  Completable animate(Stack<View> existingViews, Stack<View> incomingViews);
}
