/*
 * An AppCompat Toolbar that can route navigation clicks to the app's back press handling, lets a
 * ToolbarNavigator follow its navigation icon, and can hide and restore that icon. The navigator
 * is created in the constructor, attached and detached with the window, and notified whenever
 * setNavigationIcon runs. savedNavigationIcon holds the icon to bring back when navigation is
 * shown again.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.MenuRes;
import android.util.AttributeSet;
import android.view.MenuInflater;

import com.allenex.eventicious.AttrStyles;
import com.allenex.eventicious.ui.AppServices;
import com.allenex.eventicious.ui.common.navigation.BackPressListener;

import ooo.shpyu.R;

public class Toolbar extends android.support.v7.widget.Toolbar implements ToolbarHost {
    private ToolbarNavigator navigationPresenter;
    private MenuInflater menuInflater;
    private Drawable savedNavigationIcon;

    public Toolbar(final Context context) {
        this(context, null);
    }

    public Toolbar(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public Toolbar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final TypedArray a = context.obtainStyledAttributes(attrs, AttrStyles.Styleable.Toolbar, defStyleAttr, 0);

        // Attribute index 11, false by default. The back press listener is not set in the layout
        // editor.
        final boolean handleBackPress = a.getBoolean(11, false);
        a.recycle();

        if (handleBackPress && !isInEditMode()) {
            final BackPressListener backPressListener = AppServices.get(context).getBackPressListener();
            setNavigationOnClickListener(view -> backPressListener.onBackPressed());
        }

        // Created after the superclass constructor, so any setNavigationIcon call made during that
        // constructor finds navigationPresenter null, which is why the later null checks are
        // needed.
        navigationPresenter = new ToolbarNavigator(this);
        savedNavigationIcon = getNavigationIcon();
    }

    public void setMenuInflater(final MenuInflater menuInflater) {
        this.menuInflater = menuInflater;
    }

    public void setNavigationPresenter(final ToolbarHost.ToolbarIconListener navigationPresenter) {
        if (this.navigationPresenter != null) {
            this.navigationPresenter.setPresenter(navigationPresenter);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (navigationPresenter != null) {
            navigationPresenter.attach();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (navigationPresenter != null) {
            navigationPresenter.detach();
        }
    }

    @Override
    public void inflateMenu(@MenuRes final int resId) {
        // A supplied MenuInflater, when set, is used instead of the toolbar's own for menu
        // resources.
        if (menuInflater != null) {
            menuInflater.inflate(resId, getMenu());
        } else {
            super.inflateMenu(resId);
        }
    }

    @Override
    public void setNavigationIcon(final Drawable icon) {
        super.setNavigationIcon(icon);

        // Every icon change, null included, is remembered as the icon to restore.
        savedNavigationIcon = icon;

        if (navigationPresenter != null) {
            navigationPresenter.onNavigationIconChanged();
        }
    }

    public void setNavigationVisible(final boolean visible) {
        if (visible) {
            setNavigationIcon(savedNavigationIcon);
        } else {
            // The current icon is read first and stored after clearing, because
            // setNavigationIcon(null) overwrites savedNavigationIcon with null.
            final Drawable icon = getNavigationIcon();
            setNavigationIcon(null);
            savedNavigationIcon = icon;
        }
    }

    public boolean hasNavigationIcon() {
        return getNavigationIcon() != null;
    }
}
