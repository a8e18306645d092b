/*
 * Inflates menus through a SupportMenuInflater and, for MenuBuilder menus, registers a presenter
 * whose updateMenuView copies each visible item's checked state onto its action view when that
 * view is both a MenuItemActionView and Checkable. The presenter is kept in a field and replaced
 * only when inflating into a different menu, so repeated inflations into the same menu register no
 * second presenter.
 */
package com.allenex.eventicious.ui.common.menu;

import android.content.Context;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Checkable;

public final class CheckableMenuInflater extends ActionViewMenuInflater {

  public CheckableMenuInflater(final Context context) {
    super(context, new SupportMenuInflater(context));
  }

  @Override
  public void inflate(final int menuRes, final Menu menu) {
    if (menu instanceof MenuBuilder) {
      // A presenter is created and registered for each new MenuBuilder and is reused for later
      // calls on the same menu.
      if (presenter == null || presenter.menu != menu) {
        presenter = new CheckableMenuPresenter((MenuBuilder) menu);
        ((MenuBuilder) menu).addMenuPresenter(presenter);
      }
    }
    // The presenter is registered before the items exist; super.inflate then adds them and hands
    // action views their items.
    super.inflate(menuRes, menu);
  }

  private static class CheckableMenuPresenter extends NoOpMenuPresenter {

    @Override
    public void updateMenuView(final boolean cleared) {
      if (menu == null) return;
      if (menu.getVisibleItems() != null) {
        for (final MenuItem item : menu.getVisibleItems()) {
          final View view = item.getActionView();
          if (view instanceof MenuItemActionView) {
            if (view instanceof Checkable) {
              ((Checkable) view).setChecked(item.isChecked());
            }
          }
        }
      }
    }

    CheckableMenuPresenter(final MenuBuilder menu) {
      this.menu = menu;
    }

    private final MenuBuilder menu;
  }

  private CheckableMenuPresenter presenter;
}
