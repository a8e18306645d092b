/*
 * Prepares the root layout for a navigation traversal and picks which containers a Transition
 * reads outgoing views from and writes incoming views to. create checks whether the origin and
 * destination histories contain a MenuKey: leaving such a history moves the menu container's
 * children into the cleared content container and hides the menu container, while entering one
 * shows it. When the destination's top key reports a toolbar, create fades out the background;
 * otherwise it shows the background fully opaque. It returns a dual-container host when the
 * destination has a MenuKey, or otherwise a single-container host that uses the content container
 * for both roles.
 */
package com.allenex.eventicious.ui.common.transition;

import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.ViewCreator;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.ImageView;
import com.allenex.eventicious.ui.menu.MenuKey;

import flow.History;
import flow.Traversal;

import io.reactivex.Single;

import java.util.Stack;

import ooo.shpyu.R;

abstract class TransitionHost {

  public static TransitionHost create(final Traversal traversal, final ViewGroup container) {
    final ViewGroup menuContainer = (ViewGroup) container.findViewById(R.id.root_menu_container);
    final ViewGroup contentContainer =
        (ViewGroup) container.findViewById(R.id.root_content_container);
    final ImageView background = (ImageView) container.findViewById(R.id.root_background);
    if (hasOverlay(traversal.origin) && !hasOverlay(traversal.destination)) {
      // Content views are dropped before the menu views move in, so only the former menu stack
      // remains.
      contentContainer.removeAllViews();
      for (int i = 0, count = menuContainer.getChildCount(); i < count; ++i) {
        // Each removal shifts the remaining children down to index 0.
        final View child = menuContainer.getChildAt(0);
        menuContainer.removeView(child);
        contentContainer.addView(child);
      }
      menuContainer.setVisibility(View.GONE);
    } else if (!hasOverlay(traversal.origin) && hasOverlay(traversal.destination)) {
      menuContainer.setVisibility(View.VISIBLE);
    }

    if (isModal(traversal.destination)) {
      ViewAnimations.fadeOut(background);
    } else {
      background.setAlpha(1);
      background.setVisibility(View.VISIBLE);
    }

    return hasOverlay(traversal.destination)
        ? new DualContainerHost(traversal, container, menuContainer, contentContainer)
        : new SingleContainerHost(traversal, contentContainer);
  }

  private final Traversal history;
  private final ViewGroup container;

  private TransitionHost(final Traversal history, final ViewGroup container) {
    this.history = history;
    this.container = container;
  }

  Single<Stack<View>> run(final Transition transition, final AlphaAnimator animator) {
    return transition.runTransition(this, animator);
  }

  abstract ViewGroup getMenuContainer();

  abstract ViewGroup getContentContainer();

  ViewGroup getContainer() {
    return container;
  }

  Traversal getHistory() {
    return history;
  }

  private static boolean hasOverlay(final History history) {
    // A null history counts as containing no MenuKey.
    if (history == null) return false;
    for (final Object key : history) {
      if (key instanceof MenuKey) return true;
    }
    return false;
  }

  private static boolean isModal(final History history) {
    if (history == null) return false;
    // The top key must be a ViewCreator, or this cast throws ClassCastException.
    return ((ViewCreator) history.top()).hasToolbar();
  }

  private static final class DualContainerHost extends TransitionHost {

    private DualContainerHost(
        final Traversal traversal,
        final ViewGroup container,
        final ViewGroup menuContainer,
        final ViewGroup contentContainer) {
      super(traversal, container);
      this.menuContainer = menuContainer;
      this.contentContainer = contentContainer;
      // Outgoing views come from the menu container only when the origin's top key is a MenuKey,
      // and incoming views go there only when the destination's top key is one; otherwise both use
      // the content container. Example: moving from a MenuKey on top to a plain key reads from the
      // menu container and writes to the content container.
      this.toOverlay = traversal.destination.top() instanceof MenuKey;
      this.fromOverlay = traversal.origin != null && traversal.origin.top() instanceof MenuKey;
    }

    @Override
    ViewGroup getMenuContainer() {
      return fromOverlay ? menuContainer : contentContainer;
    }

    @Override
    ViewGroup getContentContainer() {
      return toOverlay ? menuContainer : contentContainer;
    }

    private final ViewGroup menuContainer;
    private final ViewGroup contentContainer;

    private final boolean fromOverlay;
    private final boolean toOverlay;
  }

  private static final class SingleContainerHost extends TransitionHost {

    private SingleContainerHost(final Traversal traversal, final ViewGroup container) {
      super(traversal, container);
    }

    @Override
    ViewGroup getMenuContainer() {
      return getContainer();
    }

    @Override
    ViewGroup getContentContainer() {
      return getContainer();
    }
  }
}
