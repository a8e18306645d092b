/*
 * Hosts the sessions screen: a toolbar, the list with sticky day headers, an empty view and a
 * progress view, all inflated from one layout. The constructor wires the adapter, its delegates
 * and two decorations. Clicks and favorite toggles are forwarded to the presenter, which must be
 * set through setPresenter before the view appears or any row is clicked. The presenter is
 * attached when the view appears and detached when the view starts to disappear. In between, the
 * presenter pushes title, content and visibility changes through the SessionsView methods.
 */
package com.allenex.eventicious.ui.schedule.sessions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.selection.ItemCheckListener;
import com.allenex.eventicious.ui.common.transition.ViewLifecycle;
import com.allenex.eventicious.ui.model.schedule.sections.SectionedItems;
import com.allenex.eventicious.ui.model.schedule.items.AdvertItemWithBackground;
import com.allenex.eventicious.ui.model.schedule.items.AdvertItemWithLogoOrTitle;
import com.allenex.eventicious.ui.model.schedule.items.ScheduleItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionReportItem;
import com.brarotix.adapter.DelegateAdapter;
import com.brarotix.adapter.ItemList;

import ooo.shpyu.R;

/**
 * Представление списка секций расписания.
 */
final class SessionsLayout extends LinearLayout
        implements ScreenNameProvider, ViewLifecycle, ItemCheckListener<SessionItem>,
        SessionsContract.SessionsView {

    private final Toolbar toolbar;
    private final View emptyView;
    private final View progressView;
    private final RecyclerView recyclerView;
    /**
     * The adapter's backing list. It is handed to the adapter once, and showContent later replaces
     * its contents in place.
     */
    private final DelegateAdapter.Items<ScheduleItem> items = new ItemList<>();
    private final SessionsAdapter<RecyclerView.ViewHolder, ScheduleItem> adapter;
    /**
     * Stays null until setPresenter is called, and every callback uses it without a check.
     */
    private SessionsContract.SessionsPresenter presenter;

    /**
     * Конструктор представления секций.
     */
    public SessionsLayout(Context context) {
        this(context, null);
    }

    /**
     * Конструктор представления секций.
     */
    public SessionsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Конструктор представления секций.
     */
    public SessionsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
        setFitsSystemWindows(true);

        // Inflates the children into this layout itself, so the lookups below search its own
        // hierarchy; requireViewById throws if an id is missing.
        inflate(getContext(), R.layout.v_sessions, this);

        toolbar = (Toolbar) ViewCompat.requireViewById(this, R.id.sessions_toolbar);
        emptyView = ViewCompat.requireViewById(this, R.id.sessions_empty_view);
        progressView = ViewCompat.requireViewById(this, R.id.sessions_progress);
        recyclerView = (RecyclerView) ViewCompat.requireViewById(this, R.id.sessions_view);

        final SessionsAdapter.HeaderDelegate headerDelegate = new SessionsAdapter.HeaderDelegate();
        // The layout itself is the favorite listener, so toggles arrive in onItemCheck.
        adapter = new SessionsAdapter<>(headerDelegate, this);
        adapter.addDelegate(new SessionsAdapter.ReportDelegate() {
            @Override
            public void onItemClick(@NonNull SessionReportItem item, int position) {
                // Report rows are forwarded as session clicks.
                presenter.onSessionClick((SessionItem) item);
            }
        });
        adapter.addDelegate(new SessionsAdapter.AdvertTextDelegate() {
            @Override
            public void onItemClick(@NonNull AdvertItemWithLogoOrTitle item, int position) {
                presenter.onAdvertisementClick(item);
            }
        });
        adapter.addDelegate(new SessionsAdapter.AdvertImageDelegate() {
            @Override
            public void onItemClick(@NonNull AdvertItemWithBackground item, int position) {
                presenter.onAdvertisementClick(item);
            }
        });
        // Event and filler rows get no click handling.
        adapter.addDelegate(new SessionsAdapter.EventDelegate());
        adapter.addDelegate(new SessionsAdapter.FillerDelegate());
        adapter.setItems(items);

        recyclerView.setAdapter(adapter);
        // Both decorations read the same header delegate, the sticky one through the adapter and
        // the spacing one directly, so header ids and section offsets come from the same ranges.
        recyclerView.addItemDecoration(new ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(adapter));
        recyclerView.addItemDecoration(new SessionsItemDecoration(headerDelegate));
    }

    void setPresenter(final SessionsContract.SessionsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onViewAppeared() {
        // Attaching starts the presenter's subscriptions, and onViewDisappearing stops them before
        // the view goes away.
        presenter.attach(this);
    }

    @Override
    public void onViewDisappearing() {
        presenter.detach();
    }

    /**
     * Передаёт изменение избранного презентеру.
     */
    @Override
    public void onItemCheck(@NonNull SessionItem item, boolean favorite) {
        presenter.onFavoriteChanged(item, favorite);
    }

    @NonNull
    @Override
    public String getScreenName() {
        // A fixed analytics name for this screen.
        return "Schedule modal";
    }

    @Override
    public void showContent(@NonNull final SectionedItems items) {
        // Header ranges are replaced before the items, so header lookups for the new positions use
        // the new sections.
        adapter.updateHeaders(items.getSections());
        this.items.setItems(items.getItems());

        ViewAnimations.animate((View) recyclerView);
    }

    @Override
    public void showTitle(@NonNull final String title) {
        toolbar.setTitle(title);

        ViewAnimations.animate(toolbar);
    }

    @Override
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyView() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(View.GONE);
    }
}
