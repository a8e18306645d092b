/*
 * Cross-fades view stacks: applyAlpha hides every view except the top outgoing one. animate fades
 * out that view while the lower incoming views fade in, all in parallel, and fades in the incoming
 * top view only after the last of those steps completes.
 */
package com.allenex.eventicious.ui.common.transition;

import android.view.View;

import io.reactivex.Completable;
import io.reactivex.Single;

import com.allenex.eventicious.ui.common.util.ViewAnimations2;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

final class CrossFadeAnimator implements AlphaAnimator {

  @Override
  public void applyAlpha(final Stack<View> existingViews, final Stack<View> incomingViews) {
    if (existingViews.size() > 0) {
      for (final View view : existingViews) {
        view.setAlpha(0f);
      }
      existingViews.peek().setAlpha(1f);
    }
    for (final View view : incomingViews) {
      view.setAlpha(0f);
    }
  }

  @Override
  public Completable animate(final Stack<View> existingViews, final Stack<View> incomingViews) {
    return Single.just(android.support.v4.util.Pair.create(existingViews, incomingViews))
        .map(CrossFadeAnimator::toSteps)
        .flatMapCompletable(Completable::merge);
  }

  private static List toSteps(
      final android.support.v4.util.Pair<Stack<View>, Stack<View>> elements) {
    return buildAnimations(elements.first, elements.second);
  }

  private static List<Completable> buildAnimations(
      final Stack<View> existingViews, final Stack<View> incomingViews) {
    final List<Completable> steps =
        new ArrayList<>(incomingViews.size() + (existingViews.isEmpty() ? 1 : 0));

    if (!existingViews.isEmpty()) {
      steps.add(ViewAnimations2.fadeOut(existingViews.peek()));
    }

    // peek throws EmptyStackException, so incomingViews must hold at least one view.
    final View topView = incomingViews.peek();
    for (final View view : incomingViews) {
      if (view == topView) continue;
      steps.add(ViewAnimations2.fadeIn(view));
    }

    // Example: one outgoing view with incoming [A, B], B on top, yields [fadeOut(old), fadeIn(A)];
    // the last becomes fadeIn(A) then fadeIn(B). With no outgoing view and only B incoming, the
    // list is empty and B simply fades in.
    if (steps.isEmpty()) {
      steps.add(ViewAnimations2.fadeIn(topView));
    } else {
      final Completable lastAnim = steps.remove(steps.size() - 1);
      steps.add(lastAnim.andThen(ViewAnimations2.fadeIn(topView)));
    }

    return steps;
  }
}
