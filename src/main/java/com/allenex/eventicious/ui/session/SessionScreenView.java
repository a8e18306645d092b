/*
 * Shows one session: a collapsing header with title, tags and a tab strip, a toolbar with a
 * favorite toggle, and a view shifter holding one tab page at a time. When the view appears it
 * attaches to the presenter, which calls back with showTabs, showSession and setFavoriteChecked.
 * When it disappears it detaches and clears its own subscriptions. Every tab selection, whether
 * made by the user or by showTabs, goes through selectTab, which reports the selected type back to
 * the presenter. Favorite clicks toggle the menu item at once and hand the new state to the
 * presenter.
 */
package com.allenex.eventicious.ui.session;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allenex.eventicious.ui.common.behaviour.ExpandStateListener;
import com.allenex.eventicious.ui.common.behaviour.TabLayoutCollapseListener;
import com.allenex.eventicious.ui.common.behaviour.ToolbarTitleTranslationListener;
import com.allenex.eventicious.ui.common.transition.ViewLifecycle;
import com.allenex.eventicious.ui.common.menu.CheckableMenuInflater;
import com.allenex.eventicious.ui.common.selection.Selectable;
import com.allenex.eventicious.ui.common.util.RecyclerViewEvents;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.Toolbar;
import com.allenex.eventicious.ui.common.widget.ToolbarBadgeController;
import com.allenex.eventicious.ui.common.widget.ViewShifter;
import com.allenex.eventicious.ui.common.widget.ViewShifterAdapter;
import com.allenex.eventicious.ui.common.widget.listeners.TabSelectedAdapter;
import com.allenex.eventicious.ui.model.schedule.data.SessionHeaderItem;
import com.allenex.eventicious.ui.model.schedule.tags.items.TagItemInfo;
import com.allenex.eventicious.ui.session.views.SessionHeaderView;
import com.allenex.eventicious.utils.KeyboardUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import ooo.shpyu.R;

final class SessionScreenView extends LinearLayout
        implements ViewLifecycle.Callbacks, Selectable, SessionContract.SessionView {

    private final CompositeDisposable disposables = new CompositeDisposable();

    private final TextView titleView;
    private final View headerShadow;
    private final SessionHeaderView headerView;
    private final MenuItem favoriteItem;
    private final ViewShifterAdapter<SessionTab> tabsAdapter;
    private final ViewShifter viewShifter;
    private final TabSelectedAdapter tabSelectedListener = new TabSelectedAdapter() {
        @Override
        public void onTabSelected(final TabLayout.Tab tab) {
            selectTab(tab.getPosition(), true);
        }
    };
    private final AppBarLayout appBarLayout;
    private SessionContract.Presenter presenter;

    public SessionScreenView(final Context context, final AttributeSet attrs,
                             final int defStyleAttr) {

        // Wrapping the context applies the session details theme to everything inflated below,
        // since inflate uses getContext().
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Session_Details), attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setFitsSystemWindows(true);
        inflate(getContext(), R.layout.v_session, this);
        headerView = findViewById(R.id.session_header);
        headerShadow = findViewById(R.id.session_header_shadow);
        headerShadow.setEnabled(false);
        // This local is the header's title, distinct from the toolbar title field; the translation
        // listener receives both.
        final View titleView = headerView.findViewById(R.id.session_header_title);
        viewShifter = findViewById(R.id.session_viewshifter);
        // The shadow starts disabled and is enabled after layout following each page change.
        viewShifter.addOnViewChangedListener(this::scheduleHeaderShadow);

        tabsAdapter = new ViewShifterAdapter<>(viewShifter);
        headerView.setViewShifter(viewShifter);
        headerView.setTagClickListener(this::onTagClick);
        final Toolbar toolbar = findViewById(R.id.session_toolbar);
        toolbar.setNavigationPresenter(new ToolbarBadgeController(getContext()));
        toolbar.setMenuInflater(new CheckableMenuInflater(getContext()));
        toolbar.inflateMenu(R.menu.m_favorite);
        favoriteItem = toolbar.getMenu().findItem(R.id.menu_favorite);
        toolbar.setOnMenuItemClickListener(this::onFavoriteClicked);
        this.titleView = toolbar.findViewById(R.id.session_toolbar_title);
        appBarLayout = findViewById(R.id.session_appbar_layout);
        appBarLayout.addOnOffsetChangedListener(new ToolbarTitleTranslationListener(toolbar, this.titleView, titleView));
        appBarLayout.addOnOffsetChangedListener(new TabLayoutCollapseListener(headerView, headerView.getTabLayout()));
    }

    public SessionScreenView(final Context context) {

        this(context, null, 0);
    }

    private void scheduleHeaderShadow() {
        ViewAnimations.runAfterLayout(headerShadow, this::enableHeaderShadow);
    }

    private void enableHeaderShadow() {
        headerShadow.setEnabled(true);
    }

    private void onTagClick(final TagItemInfo info) {
        presenter.onTagClick(info);
    }

    void setPresenter(final SessionContract.Presenter newPresenter) {
        presenter = newPresenter;
    }

    void setTitle(final String title) {
        titleView.setText(title);
        headerView.setTitle(title);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks the tab strip for a new layout pass each time the view is attached to the window.
        headerView.getTabLayout().requestLayout();
    }

    @Override
    public void onViewAppeared() {
        // Kept in disposables so the subscription ends when the view disappears.
        disposables.add(
                RecyclerViewEvents.observe(this).subscribe()
        );
        presenter.attachView(this);
    }

    @Override
    public void onViewDisappeared() {
        // Detaching first ends the presenter's subscriptions before the shifter is told the page
        // disappeared.
        presenter.detach();
        disposables.clear();
        viewShifter.onViewDisappeared();
    }

    @Override
    public void onViewDestroyed() {
        viewShifter.onViewDestroyed();
    }

    @Override
    public void showSession(final SessionHeaderItem session) {
        titleView.setText(session.getTitle());
        headerView.bindSession(session);
    }

    @Override
    public void showTabs(final List<SessionTab> tabs, final int position) {
        // Read before setItems changes the count: an empty adapter means this is the first tab
        // list.
        final boolean firstTabsInitialization = tabsAdapter.getCount() == 0;
        tabsAdapter.setItems(tabs);
        // With a single tab, the strip is hidden and the header's scroll flags are cleared to 0.
        if (tabs.size() == 1) {
            headerView.hideTabs();
            selectTab(0, false);
            headerView.applyScrollFlags(0);
        } else {
            headerView.setTabs(tabs, position, firstTabsInitialization);
            headerView.setTabSelectionListener(tabSelectedListener);
            headerView.applyScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            final int pos;
            // Later updates keep the current selection instead of the presenter's default, clamped
            // to 0 when out of range. For example, if page 2 is selected and the new list [INFO,
            // QUESTIONS] has size 2, tab 0 is selected.
            if (firstTabsInitialization) {
                pos = position;
            } else {
                pos = tabsAdapter.getSelectedPosition();
            }
            selectTab(pos < 0 || pos >= tabs.size() ? 0 : pos, false);
        }
    }

    @Override
    public void setFavoriteChecked(final boolean value) {
        // Skips the update when the item already matches, as after a click that has already
        // toggled it.
        if (favoriteItem.isChecked() != value) {
            favoriteItem.setChecked(value);
        }
    }

    @Override
    public boolean onSelected() {
        // Hides the keyboard for the focused child and always returns false.
        KeyboardUtils.hideKeyboard(getFocusedChild());
        return false;
    }

    /**
     * Pages that listen for expand state are given the app bar's state after the switch.
     * presenter.onTabSelected then runs for every selection, including those made by showTabs, so
     * the presenter must be set before then.
     */
    private void selectTab(final int position, final boolean animate) {
        tabsAdapter.select(position);
        if (viewShifter.getView() instanceof ExpandStateListener) {
            ((ExpandStateListener) viewShifter.getView()).onStateChanged(appBarLayout, animate);
        }
        presenter.onTabSelected(tabsAdapter.getSelectedItem().getType());
    }

    private boolean onFavoriteClicked(final MenuItem menuItem) {
        // Returns true only for the favorite item, so other menu items fall through.
        if (menuItem == favoriteItem) {
            menuItem.setChecked(!menuItem.isChecked());
            presenter.setFavorite(menuItem.isChecked());
            return true;
        }
        return false;
    }
}
