/*
 * Gives each MenuPresenter method an empty body or a fixed answer, so a subclass overrides just
 * the callbacks it needs, as CheckableMenuPresenter does with updateMenuView. Boolean callbacks
 * return false: the presenter takes no submenu selection, flags no action items, and expands or
 * collapses no action views. getMenuView and onSaveInstanceState return null, and getId returns 0.
 */
package com.allenex.eventicious.ui.common.menu;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.MenuPresenter;
import android.support.v7.view.menu.MenuView;
import android.support.v7.view.menu.SubMenuBuilder;
import android.view.ViewGroup;

/**
 * Menu presenter whose callbacks do nothing.
 */
public class NoOpMenuPresenter implements MenuPresenter {

  @Override
  public void initForMenu(final Context context, final MenuBuilder menu) {
    // Do nothing
  }

  @Override
  public void onCloseMenu(final MenuBuilder menu, final boolean allMenusAreClosing) {
    // Do nothing
  }

  @Override
  public boolean onSubMenuSelected(final SubMenuBuilder subMenu) {
    return false;
  }

  @Override
  public void updateMenuView(final boolean cleared) {
    // Do nothing
  }

  @Override
  public void setCallback(final MenuPresenter.Callback cb) {
    // Do nothing
  }

  @Override
  public boolean flagActionItems() {
    return false;
  }

  @Override
  public boolean expandItemActionView(final MenuBuilder menu, final MenuItemImpl item) {
    return false;
  }

  @Override
  public boolean collapseItemActionView(final MenuBuilder menu, final MenuItemImpl item) {
    return false;
  }

  /**
   * No menu view of its own.
   */
  @Override
  public MenuView getMenuView(final ViewGroup root) {
    return null;
  }

  @Override
  public int getId() {
    return 0;
  }

  @Override
  public Parcelable onSaveInstanceState() {
    // With a null saved state, onRestoreInstanceState receives nothing to read, which matches its
    // empty body.
    return null;
  }

  @Override
  public void onRestoreInstanceState(final Parcelable state) {
    // Do nothing
  }
}
