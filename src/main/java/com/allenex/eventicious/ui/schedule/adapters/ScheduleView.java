/*
 * The schedule screen's view is a constraint layout inflated under the schedule theme. It holds a
 * session list, a horizontal day selector, a horizontal location selector, a filter button, a
 * scroll shadow and a progress bar. The presenter pushes data in through the SessionsListView
 * methods, and clicks in the three lists go back to the presenter. The presenter is attached when
 * the view appears and detached when it starts to disappear. While the view is in a window, a
 * content-change subscription rebinds the session rows.
 */
package com.allenex.eventicious.ui.schedule.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ProgressBar;

import com.allenex.eventicious.App;
import com.allenex.eventicious.content.UriChanges;
import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.decoration.PositionSpacingDecoration;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.widget.layout.SpannedLinearLayoutManager;
import com.allenex.eventicious.ui.model.schedule.items.AdvertItemWithBackground;
import com.allenex.eventicious.ui.model.schedule.items.AdvertItemWithLogoOrTitle;
import com.allenex.eventicious.ui.model.schedule.items.DayItem;
import com.allenex.eventicious.ui.model.schedule.items.LocationItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionReportItem;
import com.allenex.eventicious.ui.model.schedule.items.ScheduleItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;
import com.allenex.eventicious.ui.schedule.ScheduleContract;
import com.allenex.eventicious.ui.schedule.common.scroll.HighlightScroller;
import com.allenex.eventicious.ui.schedule.filters.button.SelectionButtonContract;
import com.allenex.eventicious.ui.schedule.filters.button.TagsSelectionButtonView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import ooo.shpyu.R;

public final class ScheduleView extends ConstraintLayout implements ScreenNameProvider, Transition.ViewLifecycle,
        ScheduleContract.SessionsContract.SessionsListView {
    /**
     * clear() is used on detach instead of dispose(), so the composite stays usable and a later
     * re-attach can add a new subscription to it.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Main-thread handler; everything queued on it is dropped on detach.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final com.allenex.eventicious.ui.common.widget.RecyclerView sessionsView;
    private final com.allenex.eventicious.ui.common.widget.RecyclerView daysView;
    private final com.allenex.eventicious.ui.common.widget.RecyclerView locationsView;
    private final TagsSelectionButtonView filtersButton;
    private final View shadowView;
    private final ProgressBar progressView;

    private ScheduleContract.SessionsContract.SessionsPresenter presenter;
    private SessionsAdapter<RecyclerView.ViewHolder, ScheduleItem> sessionsAdapter;
    private com.brarotix.adapter.DelegateAdapter<RecyclerView.ViewHolder, DayItem> daysAdapter;
    private com.brarotix.adapter.DelegateAdapter<RecyclerView.ViewHolder, LocationItem> locationsAdapter;

    public ScheduleView(final Context context) {
        this(context, null);
    }

    public ScheduleView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScheduleView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // Wrapping the context applies the schedule theme to every child inflated below, because
        // getContext() then returns the wrapped context.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Schedule_Sessions), attrs, defStyleAttr);

        // The layout is attached to this view, so the lookups below find its children. A missing
        // id would leave a field null.
        inflate(getContext(), R.layout.v_schedule_sessions, this);

        sessionsView = findViewById(R.id.sessions_view);
        daysView = findViewById(R.id.sessions_days_view);
        locationsView = findViewById(R.id.locations_view);
        filtersButton = findViewById(R.id.sessions_filters_button);
        shadowView = findViewById(R.id.sessions_shadow);
        progressView = findViewById(R.id.sessions_progress);

        // The span ratio starts at 1 and is replaced in setDays once the number of days is known.
        daysView.setLayoutManager(new SpannedLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false, 1f));
        daysView.setHasFixedSize(true);

        locationsView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        locationsView.setHasFixedSize(true);

        // Must run after the views and layout managers are set up, since the adapters bind to
        // these RecyclerViews.
        setupAdapters();
    }

    public void setPresenter(final ScheduleContract.SessionsContract.SessionsPresenter presenter) {
        this.presenter = presenter;
    }

    public void setFiltersButtonPresenter(final SelectionButtonContract.SelectionPresenter presenter) {
        filtersButton.setPresenter(presenter);
    }

    @Override
    public void onViewAppeared() {
        presenter.attachView(this);
    }

    @Override
    public void onViewDisappearing() {
        presenter.detachView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebind the session items whenever the observed content changes
        subscriptions.add(
                UriChanges.observe(getContext())
                        .subscribe(this::refreshAdapter)
        );
    }

    /**
     * The uri is ignored. Any content change rebinds all visible rows with the current items; it
     * does not reload the list.
     */
    private void refreshAdapter(final Uri uri) {
        final SessionsAdapter adapter = (SessionsAdapter) sessionsView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        subscriptions.clear();
        // A null token removes every pending callback and message, whatever posted it.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public String getScreenName() {
        return "Schedule";
    }

    @Override
    public void setDays(final List<DayItem> schedule) {
        // With five days or fewer the ratio equals the day count, so all days share the width.
        // With more, 4.5 leaves half a day visible at the edge. For example, 3 days give 3 and 7
        // days give 4.5. An empty list passes 0.
        final SpannedLinearLayoutManager layoutManager =
                (SpannedLinearLayoutManager) daysView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.setSpanRatio(
                    schedule.size() <= 5 ?
                            schedule.size() :
                            4.5f
            );
        }

        daysAdapter.setItems(schedule, true);
    }

    @Override
    public void showDaySelector() {
        // Cancelling first matters because a ViewPropertyAnimator end action runs only when an
        // animation ends normally. A hide still in progress therefore cannot set the view to GONE
        // after this show.
        daysView.animate().cancel();
        // Visibility is set when the fade starts, so the fade-in is visible; alpha goes to 1.
        daysView.animate()
                .alpha(1.f)
                .withStartAction(this::showDaysView);
    }

    private void showDaysView() {
        daysView.setVisibility(VISIBLE);
    }

    @Override
    public void hideDaySelector() {
        daysView.animate().cancel();
        // The view becomes GONE only after the fade to 0 ends, so it keeps its layout space while
        // fading. A show that cancels this fade stops the end action from running.
        daysView.animate()
                .alpha(0.f)
                .withEndAction(this::hideDaysView);
    }

    private void hideDaysView() {
        daysView.setVisibility(GONE);
    }

    @Override
    public void setSessions(final List<ScheduleItem> sessions) {
        // Read before setItems replaces the contents. The enter animation runs only when the list
        // goes from empty to filled, such as on first load or after clearSessions or showEmpty.
        final boolean prevWasEmpty = sessionsAdapter.getItemCount() == 0;

        sessionsAdapter.setItems(sessions, true);

        if (prevWasEmpty) {
            ViewAnimations.animateEnter(sessionsView, ViewAnimations.DEFAULT);
        }
    }

    @Override
    public void clearSessions() {
        sessionsAdapter.setItems(Collections.emptyList(), true);
    }

    /**
     * The screen has no empty view: the list is emptied, so no rows of the previous day or
     * location stay.
     */
    @Override
    public void showEmpty() {
        clearSessions();
    }

    @Override
    public void setLocations(final List<LocationItem> items) {
        locationsAdapter.setItems(items, true);
    }

    @Override
    public void showLocationSelector() {
        // The view is made visible and re-measured before the show animation, because it may have
        // been GONE after hideLocationSelector.
        locationsView.setVisibility(VISIBLE);
        locationsView.requestLayout();
        ViewAnimations.show((View) locationsView);
    }

    private void hideLocationsView() {
        locationsView.setVisibility(GONE);
    }

    @Override
    public void hideLocationSelector() {
        // hideLocationsView is handed to the hide helper instead of being called directly, so the
        // GONE state is left to the animation helper.
        ViewAnimations.hide(locationsView, this::hideLocationsView);
    }

    @Override
    public void scrollToTop() {
        sessionsView.scrollToPosition(0);
        // The shadow is reset at once to match the top position, rather than waiting for a scroll
        // callback.
        shadowView.setVisibility(INVISIBLE);
    }

    @Override
    public void hideProgress() {
        progressView.setVisibility(GONE);
    }

    private void setupAdapters() {
        // Sessions
        sessionsAdapter = new SessionsAdapter.Builder<>(sessionsView, new ArrayList<>(), this::onFavoriteChanged).build();
        new SessionsAdapter.ReportAdapter() {
            @Override
            public void onItemClick(final SessionReportItem session) {
                presenter.onSessionClicked(session);
            }
        }.attachTo(sessionsAdapter);
        new SessionsAdapter.FillerAdapter().attachTo(sessionsAdapter);
        new SessionsAdapter.EventAdapter().attachTo(sessionsAdapter);
        new SessionsAdapter.AdvertImageAdapter() {
            @Override
            public void onItemClick(final AdvertItemWithBackground advert) {
                presenter.onAdvertisementClicked(advert);
            }
        }.attachTo(sessionsAdapter);
        new SessionsAdapter.AdvertTextAdapter() {
            @Override
            public void onItemClick(final AdvertItemWithLogoOrTitle advert) {
                presenter.onAdvertisementClicked(advert);
            }
        }.attachTo(sessionsAdapter);
        // The sessions adapter also serves as the header source for the sticky day headers.
        sessionsView.addItemDecoration(new ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration(sessionsAdapter, true));
        sessionsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                // An offset above 0 means the list has scrolled away from the top, so the shadow
                // shows. At exactly 0 it is hidden.
                shadowView.setVisibility(
                        recyclerView.computeVerticalScrollOffset() > 0 ?
                                VISIBLE :
                                INVISIBLE
                );
            }
        });

        // Days
        daysAdapter = new com.brarotix.adapter.DelegateAdapter<>(new com.brarotix.adapter.ItemList<>(daysView, new ArrayList<>()));
        new DayAdapter() {
            @Override
            public void onItemClick(final DayItem item) {
                presenter.onDaySelected(item);
                // Analytics are logged only after the presenter has been told about the selected
                // day.
                App.getApp(getContext()).getAppComponent().getAnalytics().logDaySelected();
            }
        }.attachTo(daysAdapter);

        new HighlightScroller().attachTo(daysView, false);

        // Locations
        locationsAdapter = new com.brarotix.adapter.DelegateAdapter<>(new com.brarotix.adapter.ItemList<>(locationsView, new ArrayList<>()));
        new LocationAdapter() {
            @Override
            public void onItemClick(final LocationItem item) {
                // Only the location's server id reaches the presenter, not the whole item.
                presenter.onLocationSelected(item.getServerId());
            }
        }.attachTo(locationsAdapter);

        new HighlightScroller().attachTo(locationsView, true);

        // Spacing between location chips comes from the schedule_locations_inset dimension.
        locationsView.addItemDecoration(
                PositionSpacingDecoration.create(
                        0,
                        getContext().getResources().getDimensionPixelSize(R.dimen.schedule_locations_inset),
                        0
                )
        );
    }

    /**
     * Forwards a row's favorite checkbox change, with the item and its new state, to the
     * presenter.
     */
    private void onFavoriteChanged(final SessionItem item, final boolean favorite) {
        presenter.onFavoriteToggled(item, favorite);
    }
}
