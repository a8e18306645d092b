/*
 * Hosts a toolbar and a tab strip above a pager, and relays lifecycle, activity-result and
 * permission callbacks to the pager child at the selected tab index. The presenter drives it
 * through TabsView calls such as setTabs and setTitle, and through the attach and detach calls
 * tied to window attachment. A resumed flag decides whether page-change events reach the pages.
 * onViewAppeared sets it and onViewDisappearing clears it. The toolbar's bottom edge is pushed as
 * a top inset into pages that implement InsetsListener, both when the toolbar is laid out again
 * and when the pager gains a child.
 */
package com.allenex.eventicious.ui.pager;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.allenex.eventicious.App;
import com.allenex.eventicious.AttrStyles;
import com.allenex.eventicious.services.analytics.Analytics;
import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.InsetsListener;
import com.allenex.eventicious.ui.common.menu.CheckableMenuInflater;
import com.allenex.eventicious.ui.common.navigation.ActivityResults.ActivityCallbacks;
import com.allenex.eventicious.ui.common.navigation.ActivityResults.PermissionResultHandler;
import com.allenex.eventicious.ui.common.transition.Transition.ViewLifecycle;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.common.widget.ToolbarBadgeController;
import com.allenex.eventicious.ui.common.widget.ViewPager;
import com.allenex.eventicious.ui.common.widget.listeners.PageSelectionListener;
import com.allenex.eventicious.ui.pager.TabsContract.TabsPresenter;
import com.allenex.eventicious.ui.pager.TabsContract.TabsView;

import java.util.List;

import ooo.shpyu.R;

/**
 * A view that shows a toolbar and tabs above a {@code ViewPager} with the tab pages
 */
public class PagerView
        extends ConstraintLayout
        implements TabsView, ViewLifecycle, ActivityCallbacks, PermissionResultHandler
{
    private final TabsPagerAdapter<Tab> tabsAdapter;

    private final TabLayout tabLayout;

    private final Toolbar toolbar;

    private final ViewPager pager;

    private final PageSelectionListener pageChangeListener;

    private Analytics analytics;

    private TabsPresenter presenter;

    /**
     * True only between onViewAppeared and onViewDisappearing. Page selection changes and tab
     * resets notify pages only while it is set, so hidden pages get no appear or disappear calls.
     */
    private boolean resumed = false;

    public PagerView(final Context context)
    {
        this(context, null);
    }

    public PagerView(final Context context, final AttributeSet attrs)
    {
        this(context, attrs, R.attr.pagerViewStyle);
    }

    public PagerView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        // The superclass gets a ContextThemeWrapper built from the contentTheme attribute, so
        // inflated children pick up that theme. The styled attributes below are still read from
        // the caller's context.
        super(new ContextThemeWrapper(context, ThemeUtils.getThemeResId(context, R.attr.contentTheme)), attrs, defStyle);

        final TypedArray ta = context.obtainStyledAttributes(attrs, AttrStyles.Styleable.PagerView, defStyle, 0);
        // Index 0 of the PagerView styleable names the layout to inflate, and v_pager is used when
        // it is absent. The TypedArray is recycled at once because only this one value is needed.
        final int layout = ta.getResourceId(0, R.layout.v_pager);
        ta.recycle();

        inflate(getContext(), layout, this);

        toolbar = findViewById(R.id.pager_view_toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        toolbar.setNavigationPresenter(new ToolbarBadgeController(getContext()));
        toolbar.setMenuInflater(new CheckableMenuInflater(getContext()));

        tabLayout = findViewById(R.id.pager_view_tab_layout);

        pager = findViewById(R.id.pager_view_pager);
        pager.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener()
        {
            @Override
            public void onChildViewAdded(final View parent, final View child)
            {
                // A bottom of 0 means the toolbar has not been laid out yet, and
                // onToolbarLayoutChange supplies the inset once it is. A page added after layout,
                // with the toolbar bottom at 168, gets a top inset of 168 here.
                if (toolbar.getBottom() > 0)
                {
                    applyTopPadding(0, toolbar.getBottom(), 0, 0);
                }
            }

            @Override
            public void onChildViewRemoved(final View parent, final View child)
            {
            }
        });
        pageChangeListener = new PageSelectionListener()
        {
            @Override
            protected void onNewPageSelected(final int position)
            {
                // Selection changes while the view is hidden are dropped, and onViewAppeared later
                // reports the selected page once.
                if (resumed)
                {
                    PagerView.this.notifyPageAppeared(position);
                }
            }

            @Override
            protected void onPageDeselected(final int position)
            {
                if (resumed)
                {
                    PagerView.this.notifyPageDisappeared(position);
                }
            }
        };
        pager.addOnPageChangeListener(pageChangeListener);
        tabsAdapter = new TabsPagerAdapter<>(pager);
        // Links the strip to the pager, so a tab tap switches the page and a swipe moves the tab
        // selection. The rest of the class reads the current page through getSelectedTabPosition
        // because of this link.
        tabLayout.setupWithViewPager(pager);

        toolbar.addOnLayoutChangeListener(this::onToolbarLayoutChange);

        // Used by notifyPageAppeared to record the screen name of each page that appears.
        analytics = App.getApp(getContext()).getAppComponent().getAnalytics();
    }

    private void onNavigationClick(final View v)
    {
        presenter.onBackPressed();
    }

    private void onToolbarLayoutChange(final View v,
                                       final int left,
                                       final int top,
                                       final int right,
                                       final int bottom,
                                       final int oldLeft,
                                       final int oldTop,
                                       final int oldRight,
                                       final int oldBottom)
    {
        // Only the new bottom edge is used. It is the toolbar's bottom in this view's coordinates
        // and becomes the top inset for every page.
        applyTopPadding(0, bottom, 0, 0);
    }

    /**
     * Must be called before the view is attached to a window or the navigation button is tapped,
     * because the attach, detach and navigation handlers use the presenter without a null check.
     */
    public void setPresenter(final TabsPresenter presenter)
    {
        this.presenter = presenter;
    }

    public void setToolbarMenu(final int menu)
    {
        toolbar.inflateMenu(menu);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        presenter.attach(this);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        presenter.detach();
    }

    @Override
    public void onViewAppeared()
    {
        notifyPageAppeared(tabLayout.getSelectedTabPosition());

        resumed = true;
    }

    @Override
    public void onViewAppearing()
    {
        // The selected page is notified only if it implements ViewLifecycle.
        notifyPageLeaving(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onViewDisappearing()
    {
        // Mirrors onViewAppeared. The selected page hears it is disappearing, then resumed is
        // cleared so later swipes stay silent until the next appearance.
        notifyPageDisappeared(tabLayout.getSelectedTabPosition());

        resumed = false;
    }

    @Override
    public void onViewDetached()
    {
        // Detach goes to every pager child that implements ViewLifecycle, not just the selected
        // one, so offscreen pages are told too.
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            if (pager.getChildAt(i) instanceof ViewLifecycle)
            {
                ((ViewLifecycle) pager.getChildAt(i)).onViewDetached();
            }
        }
    }

    @Override
    public void setTabs(final List<Tab> tabs)
    {
        // The selection is read before and after setItems because replacing the items can move it.
        // For example, with tab 3 selected, currentTab is 3 and selectedTab is whatever the strip
        // selects after the reset.
        final int currentTab = tabLayout.getSelectedTabPosition();

        tabsAdapter.setItems(tabs);

        final int selectedTab = tabLayout.getSelectedTabPosition();
        for (int i = 0; i < tabLayout.getTabCount(); i++)
        {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) continue;

            // A custom view is built only for a tab that lacks one, using the Tab at the same
            // index. The tabs list must therefore hold at least getTabCount() entries, or get
            // throws.
            if (tab.getCustomView() == null)
            {
                final Tab factory = tabs.get(i);
                final View customView = factory.createView(getContext(), tab);

                final View space = customView.findViewById(R.id.space);
                if (space != null)
                {
                    // If the tab's view contains a view with id space, its height is forced to the
                    // space_6 dimension.
                    space.getLayoutParams().height = getContext().getResources().getDimensionPixelSize(R.dimen.space_6);
                }
            }

            if (i == selectedTab)
            {
                tab.select();
            }
        }

        if (resumed)
        {
            // currentTab is -1 when nothing was selected before, so there is no page to tell it is
            // disappearing.
            if (currentTab >= 0)
            {
                notifyPageDisappeared(currentTab);
            }

            notifyPageAppeared(selectedTab);

            // Tells the listener the position just reported by hand, so its own selection tracking
            // starts from selectedTab.
            pageChangeListener.setDispatchedPosition(selectedTab);
        }

        // The first child of a TabLayout is its internal tab strip, a LinearLayout. Flag 2 is
        // LinearLayout.SHOW_DIVIDER_MIDDLE, and the transparent drawable, space_18 pixels wide,
        // only adds a gap between tabs.
        final View child = tabLayout.getChildAt(0);
        if (child instanceof LinearLayout)
        {
            final LinearLayout group = (LinearLayout) child;

            group.setShowDividers(1 << 1);

            final GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ContextCompat.getColor(getContext(), R.color.transparent));
            drawable.setSize(getResources().getDimensionPixelSize(R.dimen.space_18), 1);
            group.setDividerDrawable(drawable);
        }
    }

    @Override
    public void setTitle(final CharSequence title)
    {
        toolbar.setTitle(title);
    }

    @Override
    public void hideTitle()
    {
        toolbar.setTitle(null);
    }

    @Override
    public void showTabBar()
    {
        tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideTabBar()
    {
        tabLayout.setVisibility(View.GONE);
    }

    private boolean onMenuItemClick(final MenuItem item)
    {
        if (item.getItemId() == R.id.search)
        {
            onSearchClicked();
            // Returning true marks the search item as handled. Any other item turns swiping back
            // on and returns false.
            return true;
        }

        setSwipeEnabled(true);

        return false;
    }

    private void onSearchClicked()
    {
        // Swiping is turned off, and the selected page hears it is disappearing, before the
        // presenter's onResume runs. A later non-search menu click turns swiping back on.
        setSwipeEnabled(false);
        notifyPageDisappeared(tabLayout.getSelectedTabPosition());

        presenter.onResume();
    }

    public void setSwipeEnabled(final boolean enabled)
    {
        pager.setSwipeEnabled(enabled);
    }

    private void notifyPageAppeared(final int position)
    {
        // The tab index is used as the pager child index. A position of -1 passes this check, but
        // getChildAt returns null for it, so both instanceof tests fail and nothing is called.
        if (position < pager.getChildCount())
        {
            final View view = pager.getChildAt(position);
            if (view instanceof ViewLifecycle)
            {
                ((ViewLifecycle) view).onViewAppeared();
            }
            if (view instanceof ScreenNameProvider)
            {
                // Only pages that provide a screen name are tracked, once per appearance.
                analytics.trackScreen(((ScreenNameProvider) view).getScreenName());
            }
        }
    }

    private void notifyPageLeaving(final int position)
    {
        // Forwards onViewAppearing to the page at the position, with the same bounds and type
        // checks as notifyPageAppeared but no analytics.
        if (position < pager.getChildCount() && pager.getChildAt(position) instanceof ViewLifecycle)
        {
            ((ViewLifecycle) pager.getChildAt(position)).onViewAppearing();
        }
    }

    private void notifyPageDisappeared(final int position)
    {
        if (position < pager.getChildCount())
        {
            final View view = pager.getChildAt(position);
            if (view instanceof ViewLifecycle)
            {
                ((ViewLifecycle) view).onViewDisappearing();
            }
        }
    }

    private void applyTopPadding(final int left, final int top, final int right, final int bottom)
    {
        // Every pager child that implements InsetsListener gets the top value as its only non-zero
        // inset.
        for (int i = 0; i < pager.getChildCount(); i++)
        {
            final View child = pager.getChildAt(i);

            if (child instanceof InsetsListener)
            {
                ((InsetsListener) child).onInsetsChanged(0, top, 0, 0);
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Results go only to the page at the selected tab, and only if it implements
        // ActivityCallbacks, so other pages never see them.
        final int position = tabLayout.getSelectedTabPosition();
        if (position < pager.getChildCount())
        {
            final View view = pager.getChildAt(position);
            if (view instanceof ActivityCallbacks)
            {
                ((ActivityCallbacks) view).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        // Permission results follow the same rule and reach only the selected page, and only if it
        // implements PermissionResultHandler.
        final int position = tabLayout.getSelectedTabPosition();
        if (position < pager.getChildCount())
        {
            final View view = pager.getChildAt(position);
            if (view instanceof PermissionResultHandler)
            {
                ((PermissionResultHandler) view).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
