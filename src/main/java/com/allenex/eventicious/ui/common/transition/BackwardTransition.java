/*
 * Runs a backward navigation step: it snapshots the host's menu container children as the outgoing
 * stack, lets the animator set starting alphas, and moves each incoming view into the content
 * container. The returned Single then makes that container visible, calls onViewAppearing on
 * outgoing lifecycle views, and runs the animation. Finally it saves state for and removes the
 * outgoing views that are not also incoming, then tells the new incoming top view it has appeared.
 * It emits the incoming stack.
 */
package com.allenex.eventicious.ui.common.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Stack;

import ooo.shpyu.R;

final class BackwardTransition implements Transition {

  BackwardTransition(final Stack<View> views) {
    this.views = views;
  }

  @Override
  public Single<Stack<View>> runTransition(final TransitionHost host, final AlphaAnimator animator) {
    final Stack<View> existingViews = new Stack<>();
    for (int i = 0, count = host.getMenuContainer().getChildCount(); i < count; ++i) {
      existingViews.push(host.getMenuContainer().getChildAt(i));
    }

    animator.applyAlpha(existingViews, views);

    final ViewGroup group = host.getContentContainer();
    for (final View view : views) {
      // Views already attached to the target container are left in place.
      final ViewParent parent = view.getParent();
      if (parent != group) {
        // addView throws IllegalStateException for a view that still has a parent, so the view is
        // detached from its old parent first.
        if (parent instanceof ViewGroup) {
          ((ViewGroup) parent).removeView(view);
        }
        group.addView(view);
      }
    }

    return Completable.fromAction(() -> showGroup(group))
        .doOnComplete(() -> notifyViewsHidden(existingViews))
        .andThen(animator.animate(existingViews, views))
        .doOnComplete(() -> cleanupRemoved(existingViews, host, group))
        .toSingleDefault(views);
  }

  private final Stack<View> views;

  private static void showGroup(final ViewGroup group) {
    group.setVisibility(View.VISIBLE);
  }

  private static void notifyViewsHidden(final Stack existingViews) {
    for (final View view : (Stack<View>) existingViews) {
      if (view instanceof Transition.ViewLifecycle) {
        ((Transition.ViewLifecycle) Transition.ViewLifecycle.class.cast(view)).onViewAppearing();
      }
    }
  }

  private void cleanupRemoved(
      final Stack existingViews, final TransitionHost host, final ViewGroup group) {
    for (final View view : (Stack<View>) existingViews) {
      // Views that are both outgoing and incoming stay attached and get neither a disappearing
      // call nor a state save.
      if (views.contains(view)) continue;
      if (view instanceof Transition.ViewLifecycle) {
        ((Transition.ViewLifecycle) Transition.ViewLifecycle.class.cast(view)).onViewDisappearing();
      }
      final Object key = view.getTag(R.id.flow_tag);
      if (key != null) {
        host.getHistory().getState(key).save(view);
      }

      host.getMenuContainer().removeView(view);
    }

    final View newTop = views.peek();
    if (newTop instanceof Transition.ViewLifecycle) {
      ((Transition.ViewLifecycle) Transition.ViewLifecycle.class.cast(newTop)).onViewAppeared();
    }
  }
}
