/*
 * Delegates inflation to a wrapped inflater, then hands each top-level item whose action view is a
 * MenuItemActionView its own MenuItem, which sets that view's tooltip and click dispatch.
 */
package com.allenex.eventicious.ui.common.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Wraps {@link MenuInflater}, which automatically calls {@link MenuItemActionView#setMenuItem} for
 * {@link MenuItemActionView} inflated from the menu.
 */
public class ActionViewMenuInflater extends MenuInflater {
  public ActionViewMenuInflater(final Context context, final MenuInflater wrappedInflater) {
    super(context);
    inflater = wrappedInflater;
  }

  @Override
  public void inflate(final int menuRes, final Menu menu) {
    inflater.inflate(menuRes, menu);
    // Only the menu's direct items are visited; items inside submenus are not.
    for (int i = 0, count = menu.size(); i < count; ++i) {
      final MenuItem item = menu.getItem(i);
      final View view = item.getActionView();
      if (view instanceof MenuItemActionView) {
        ((MenuItemActionView) view).setMenuItem(item);
      }
    }
  }

  private final MenuInflater inflater;
}
