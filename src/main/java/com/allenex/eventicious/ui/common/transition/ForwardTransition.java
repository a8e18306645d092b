/*
 * Runs a forward navigation step: it snapshots the menu container's children as outgoing views,
 * sets starting alphas, and appends every incoming view to the content container, so incoming
 * views must have no parent because addView rejects one that does. After the animation it tells
 * the new top view it appeared and saves state for each flow-tagged outgoing view, leaving those
 * views attached. The Single emits the incoming stack.
 */
package com.allenex.eventicious.ui.common.transition;

import android.view.View;

import io.reactivex.Single;

import java.util.Stack;

import ooo.shpyu.R;

final class ForwardTransition implements Transition {

  private final Stack<View> views;

  ForwardTransition(final Stack<View> views) {
    this.views = views;
  }

  @Override
  public Single<Stack<View>> runTransition(final TransitionHost host, final AlphaAnimator animator) {
    final Stack<View> existingViews = new Stack<>();
    for (int i = 0, count = host.getMenuContainer().getChildCount(); i < count; ++i) {
      existingViews.push(host.getMenuContainer().getChildAt(i));
    }

    animator.applyAlpha(existingViews, views);

    for (final View view : views) {
      host.getContentContainer().addView(view);
    }

    return animator
        .animate(existingViews, views)
        .doOnComplete(() -> notifyAppeared(existingViews, host))
        .toSingleDefault(views);
  }

  private void notifyAppeared(final Stack existingViews, final TransitionHost host) {
    final View newTop = views.peek();
    if (newTop instanceof Transition.ViewLifecycle) {
      ((Transition.ViewLifecycle) Transition.ViewLifecycle.class.cast(newTop)).onViewAppeared();
    }

    for (final View view : (Stack<View>) existingViews) {
      final Object key = view.getTag(R.id.flow_tag);
      if (key != null) {
        host.getHistory().getState(key).save(view);
      }
    }
  }
}
