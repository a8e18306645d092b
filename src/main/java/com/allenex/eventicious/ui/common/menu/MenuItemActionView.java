/*
 * Base action view for menu items that sizes itself to at least the theme's action bar size and
 * turns its clicks into invokeItem calls on the parent menu view. Clicks do nothing until
 * setMenuItem is called, and they reach the menu only when the parent captured on attach is a
 * MenuBuilder.ItemInvoker and the item is a MenuItemImpl.
 */
package com.allenex.eventicious.ui.common.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.TooltipCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.allenex.eventicious.ui.common.util.ThemeUtils;

import ooo.shpyu.R;

/**
 * ActionView for Menu Items, which dispatches a click action to the parent menu.
 */
public abstract class MenuItemActionView extends FrameLayout {
  public MenuItemActionView(final Context context) {
    this(context, null);
  }

  public MenuItemActionView(final Context context, final AttributeSet attrs) {
    // Uses the actionButtonStyle theme attribute as the default style.
    this(context, attrs, R.attr.actionButtonStyle);
  }

  public MenuItemActionView(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);
    final int minSize = ThemeUtils.getActionBarSize(getContext());
    setMinimumWidth(minSize);
    setMinimumHeight(minSize);
  }

  public final void setMenuItem(final MenuItem menuItem) {
    this.menuItem = menuItem;
    onMenuItemSet(menuItem);
    setOnClickListener(view -> dispatchMenuClick());
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    final ViewParent parent = getParent();
    if (parent instanceof MenuBuilder.ItemInvoker) {
      itemInvoker = (MenuBuilder.ItemInvoker) parent;
    }
  }

  /**
   * An explicit tooltip text wins; otherwise the title becomes the tooltip only for items with an
   * icon, and items without one get null, which clears any tooltip. Subclasses overriding this
   * must call super to keep that rule.
   */
  protected void onMenuItemSet(final MenuItem menuItem) {
    CharSequence title = MenuItemCompat.getTooltipText(menuItem);
    if (TextUtils.isEmpty(title)) {
      final boolean hasImage = menuItem.getIcon() != null;
      TooltipCompat.setTooltipText(this, hasImage ? menuItem.getTitle() : null);
    } else {
      TooltipCompat.setTooltipText(this, title);
    }
  }

  /**
   * Does nothing here, so the tint is ignored unless a subclass overrides this.
   */
  public void setTint(ColorStateList tint) {}

  private MenuBuilder.ItemInvoker itemInvoker;
  private MenuItem menuItem;

  @SuppressLint("RestrictedApi")
  private void dispatchMenuClick() {
    if (itemInvoker != null && menuItem instanceof MenuItemImpl) {
      itemInvoker.invokeItem((MenuItemImpl) menuItem);
    }
  }
}
