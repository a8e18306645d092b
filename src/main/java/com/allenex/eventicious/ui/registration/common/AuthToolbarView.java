/*
 * Toolbar for the registration screens that draws whatever a ToolbarPresenter pushes into it. On
 * attach to the window it hands itself to the presenter through bind, and on detach it calls
 * unbind, so setPresenter must run before the view is attached. Each setter turns one part of the
 * toolbar state into plain toolbar calls, with -1 meaning no icon or no menu.
 */
package com.allenex.eventicious.ui.registration.common;

import android.content.Context;
import android.support.v7.widget.ActionMenuView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.allenex.eventicious.ui.common.menu.CheckableMenuInflater;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.common.widget.ToolbarBadgeController;
import com.allenex.eventicious.ui.common.widget.compat.ToolbarIconTinter;
import com.allenex.eventicious.ui.registration.common.RegistrationContract.ToolbarContract.ToolbarPresenter;
import com.allenex.eventicious.ui.registration.common.RegistrationContract.ToolbarContract.ToolbarView;

import ooo.shpyu.R;

public final class AuthToolbarView extends Toolbar implements ToolbarView {

    private ToolbarPresenter presenter;

    public AuthToolbarView(final Context context) {
        this(context, null);
    }

    public AuthToolbarView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public AuthToolbarView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        // Installed before any menu is inflated, so every later setToolbarMenu inflates through
        // CheckableMenuInflater.
        setMenuInflater(new CheckableMenuInflater(getContext()));

        // Skipped in the layout editor, where no badge controller or presenter exists; the same
        // check guards bind and unbind below.
        if (!isInEditMode()) {
            setNavigationPresenter(new ToolbarBadgeController(getContext()));
        }
    }

    @Override
    public void setPresenter(final ToolbarPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (!isInEditMode()) {
            // presenter stays null until setPresenter runs, so attaching before that would throw a
            // NullPointerException here.
            presenter.bind(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (!isInEditMode()) {
            presenter.unbind();
        }
    }

    @Override
    public void setNavigationButton(int iconId) {
        // Returns early when hasNavigationIcon() is false; otherwise -1 clears the icon and any
        // other value is used as a drawable resource id.
        if (!hasNavigationIcon()) {
            return;
        }

        if (iconId != -1) {
            setNavigationIcon(iconId);
        } else {
            setNavigationIcon(null);
        }
    }

    @Override
    public void setToolbarMenu(int menuId) {
        // Cleared first so a new state replaces the old menu instead of adding to it; -1 leaves
        // the menu empty.
        getMenu().clear();

        if (menuId != -1) {
            inflateMenu(menuId);
        }
    }

    @Override
    public void setToolbarColor(int toolbarColor) {
        ToolbarIconTinter.setNavigationIconTint(this, toolbarColor);
        // The menu's texts take the icon's colour; the menu is set before the colour.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ActionMenuView) {
                final ActionMenuView menu = (ActionMenuView) getChildAt(i);
                // Each item view inside the ActionMenuView is cast to TextView, so this expects
                // text-only menu items.
                for (int j = 0; j < menu.getChildCount(); j++) {
                    ((TextView) menu.getChildAt(j)).setTextColor(toolbarColor);
                }
            }
        }
    }

    @Override
    public void setToolbarVisible(final boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);

        // Only when showing: the parent is asked to lay out again so the toolbar gets its space,
        // except while the parent is already in a layout pass.
        if (visible && getParent() instanceof View) {
            final View parent = (View) getParent();

            if (!parent.isInLayout()) {
                parent.requestLayout();
            }
        }
    }

    @Override
    public void setToolbarNavigationVisible(boolean navigationVisible) {
        setNavigationVisible(navigationVisible);
    }
}
