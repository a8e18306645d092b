/*
 * A themed FrameLayout holding a RecyclerView grid of menu items and a toolbar. It forwards its
 * lifecycle to the presenter and draws the lists the presenter pushes. The constructor sets up
 * spacing and a span lookup in which logos and the divider take a span given by the layout manager
 * and every other item takes one cell. It then attaches one delegate per item kind to a single
 * MenuAdapter. showItems sizes the grid from the number of service items and then applies the new
 * list, diffing against the old one. Window attach and onViewAppeared both call attachView, and
 * window detach and onViewDisappearing both detach.
 */
package com.allenex.eventicious.ui.menu;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.decoration.UniformSpacingDecoration;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.FrameLayout;
import com.allenex.eventicious.ui.menu.dividers.DividerAdapter;
import com.allenex.eventicious.ui.menu2.MenuLogoDelegate;
import com.allenex.eventicious.ui.menu.items.MenuItem2;
import com.allenex.eventicious.ui.menu.items.MenuItemAdapter;
import com.allenex.eventicious.ui.menu.items.ServiceMenuItem;
import com.allenex.eventicious.ui.menu.logos.BrandingLogoAdapter;
import com.allenex.eventicious.ui.menu.logos.LogoAdapter;
import com.brarotix.adapter.diff.DiffItem;

import java.util.List;

import ooo.shpyu.R;
import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.diff.Diff;
import com.brarotix.adapter.diff.DiffItemsCallback;

final class MenuView extends FrameLayout implements ScreenNameProvider, MenuContract.View,
        Transition.ViewLifecycle {

    private final RecyclerView recycler;
    private final Toolbar toolbar;
    private final MenuAdapter adapter;
    private final MenuLayoutManager layoutManager;
    private MenuContract.Presenter presenter;

    public MenuView(final Context context) {
        this(context, null);
    }

    public MenuView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // Wrapping the context with the menuTheme resource makes that theme apply to every view
        // inflated below.
        super(new ContextThemeWrapper(context, ThemeUtils.getThemeResId(context, R.attr.menuTheme)), attrs,
                defStyleAttr);

        inflate(getContext(), R.layout.v_menu, this);

        recycler = (RecyclerView) findViewById(R.id.menu_view);
        toolbar = (Toolbar) findViewById(R.id.menu_toolbar);

        recycler.addItemDecoration(UniformSpacingDecoration.create(getContext().getResources().
                getDimensionPixelOffset(R.dimen.menu_component_item_margin)));

        layoutManager = new MenuLayoutManager(getContext());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // The lookup reads the adapter's current list by position, so it stays correct
                // only while layout runs after setItems.
                final AdapterItem item = (AdapterItem) adapter.getItems().get(position);
                if (item instanceof MenuLogoDelegate.MenuLogoItem) {
                    return MenuLogoDelegate.spanCount(layoutManager);
                } else if (item instanceof DividerAdapter.DividerItem) {
                    return DividerAdapter.getSpanSize(layoutManager);
                } else if (item instanceof LogoAdapter.LogoItem) {
                    return LogoAdapter.getSpanSize(layoutManager);
                } else if (item instanceof BrandingLogoAdapter.BrandingLogoItem) {
                    return BrandingLogoAdapter.getSpanSize(layoutManager);
                } else {
                    return 1;
                }
            }
        });
        recycler.setLayoutManager(layoutManager);
        recycler.setItemAnimator(null);

        toolbar.setNavigationOnClickListener(view -> {
            onNavigationClick(view);
        });

        // The adapter is created after the lookup is defined. The lookup reads it only during
        // layout, which happens after this assignment.
        adapter = new MenuAdapter(recycler);
        recycler.setAdapter(adapter);

        new MenuItemAdapter() {
            @Override
            public void onItemClick(final MenuItem2 item) {
                // The presenter must be set through setPresenter before any click or attach, since
                // it is dereferenced without a check.
                presenter.onItemSelected(item);
            }
        }.attachTo(adapter);

        new MenuLogoDelegate(context).attachTo(adapter);
        new DividerAdapter().attachTo(adapter);
        new BrandingLogoAdapter(context).attachTo(adapter);
        new LogoAdapter() {
            @Override
            protected void applySettings(final MenuSettings settings) {
                // A click on the bottom logo is handled by the settings themselves, with the
                // view's context.
                settings.openEventicious(MenuView.this.getContext());
            }
        }.attachTo(adapter);
    }

    private void onNavigationClick(final View view) {
        notifyPresenterReady();
    }

    void setPresenter(final MenuContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setSelectedItem(final DiffItem item) {
        adapter.setSelected(item);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        presenter.attachView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        presenter.onViewDetached();
    }

    @Override
    public void onViewAppeared() {
        // Each appearance restarts the presenter's subscriptions and then reports the event
        // through onMenuClosed.
        presenter.attachView(this);
        presenter.onMenuClosed();
    }

    @Override
    public void onViewDisappearing() {
        presenter.onViewDetached();
    }

    @Override
    public void showItems(final List<DiffItem> items) {
        // Only service items count toward the grid layout. For example, a logo, four components, a
        // divider and an exit item give setSpanMode(4).
        int itemCount = 0;
        for (final DiffItem item : items) {
            if (item instanceof ServiceMenuItem) {
                itemCount++;
            }
        }

        layoutManager.setSpanMode(itemCount);
        final int spanWidth = layoutManager.currentSpanWidth();
        final ViewGroup.LayoutParams params = recycler.getLayoutParams();
        // A span width of zero or less lets the list fill its parent.
        params.width = spanWidth <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : spanWidth;
        recycler.setLayoutParams(params);

        // The first list is set directly. Later lists are diffed against the old items before
        // replacing them, then the diff is dispatched so only changed rows update. Computing the
        // diff after setItems would compare the new list with itself.
        if (adapter.getItems().size() == 0) {
            adapter.setItems(items, true);
        } else {
            final Diff.Result result =
                    Diff.calculate(new DiffItemsCallback(adapter.getItems(), items));
            adapter.setItems(items, false);
            result.dispatchUpdatesTo(adapter);
        }

        // With no selection in the adapter, the toolbar is hidden.
        if (adapter.getSelected() == null) {
            setToolbarVisible(false);
        }
    }

    @Override
    public void setToolbarVisible(final boolean visible) {
        if (visible) {
            ViewAnimations.show(toolbar, (Runnable) null);
        } else {
            ViewAnimations.hide(toolbar, (Runnable) null);
            // Hiding the toolbar also clears the adapter's selection, so the two stay in step.
            adapter.setSelected((DiffItem) null);
        }
    }

    private void notifyPresenterReady() {
        // A navigation click re-runs the presenter's handling of the current selection.
        presenter.showEmpty();
    }

    @Override
    public String getScreenName() {
        return "Menu";
    }
}
