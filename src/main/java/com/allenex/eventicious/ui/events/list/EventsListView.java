/*
 * Builds the events screen as a ConstraintLayout: it inflates its layout, wires a sectioned
 * adapter with sticky-header and spacing decorations, and starts in the loading state. User
 * actions such as retry, search, back and item clicks go to an EventsContract.Presenter, which
 * drives the view back through the EventsView methods to show events, empty, loading and error
 * states. Switching between the content panel and the search panel runs as Completables that lock
 * item clicks while they run. setPresenters must be called before any click, back press or
 * onViewAppeared, since those handlers use the presenter directly, and search and content
 * visibility survive instance-state save and restore.
 */
package com.allenex.eventicious.ui.events.list;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.allenex.eventicious.App;
import com.allenex.eventicious.services.LogReporter;
import com.allenex.eventicious.system.resources.DrawableResources;
import com.allenex.eventicious.ui.common.transition.ViewLifecycle;
import com.allenex.eventicious.ui.common.selection.Selectable;
import com.allenex.eventicious.ui.common.gestures.GestureTouchListener;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.util.ViewAnimations2;
import com.allenex.eventicious.ui.common.view.LoadingView;
import com.allenex.eventicious.ui.common.widget.RecyclerView;
import com.allenex.eventicious.ui.model.events.EventItem;
import com.allenex.eventicious.ui.model.events.EventListBuilder;
import com.allenex.eventicious.utils.KeyboardUtils;

import ooo.shpyu.R;
import com.brarotix.adapter.DelegateAdapter;
import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.ItemList;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;
import lib.sticky.header.list.view.listener.HeaderPositionListener;

final class EventsListView extends ConstraintLayout implements ViewLifecycle,
        Selectable, EventsContract.EventsView {

    private final TextView emptyView;
    private final View contentView;
    private final RecyclerView eventsView;
    private final EventsSearchView searchView;
    private final AppBarLayout appBarLayout;
    private final LoadingView loadingView;

    private final EventsAdapter adapter;
    /**
     * Backing list the adapter reads from; showEvents replaces its contents rather than handing
     * the adapter a new list.
     */
    private final DelegateAdapter.Items<AdapterItem> adapterDelegate = new ItemList<>();

    private EventsContract.Presenter presenter;
    /**
     * Set while a panel-switch animation runs; item clicks are ignored meanwhile.
     */
    private boolean keyboardLocked;

    public EventsListView(Context context) {
        this(context, null);
    }

    public EventsListView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.eventsViewStyle);
    }

    public EventsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Children inflated below use getContext(), so they pick up this theme wrapper rather than
        // the caller's context.
        super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Events), attrs, defStyleAttr);
        App.getApp(context).getAppComponent().viewStyler().apply(this, attrs, defStyleAttr, 0);

        inflate(getContext(), R.layout.v_events, this);

        emptyView = (TextView) findViewById(R.id.events_empty_view);
        contentView = findViewById(R.id.content_view);
        eventsView = (RecyclerView) findViewById(R.id.events_view);
        searchView = (EventsSearchView) findViewById(R.id.events_search);
        appBarLayout = (AppBarLayout) findViewById(R.id.events_appbar_layout);

        View eventsShadowView = findViewById(R.id.events_shadow);

        int logoDrawableId = DrawableResources.getDrawableId(getContext(), "events_logo");
        // With a zero id the header image keeps whatever the layout gave it.
        if (logoDrawableId != 0) {
            ((ImageView) ViewCompat.requireViewById(this, R.id.events_header_image)).setImageResource(logoDrawableId);
        }

        loadingView = (LoadingView) findViewById(R.id.events_loading_view);
        loadingView.setOnClickListener(this::onLoadingClick);

        View searchButton = findViewById(R.id.events_search_button);
        searchButton.setOnClickListener(this::onSearchClick);

        findViewById(R.id.events_search_back).setOnClickListener(this::onBackClick);

        EventsAdapter.SectionHeaderDelegate headerDelegate = new EventsAdapter.SectionHeaderDelegate();
        adapter = new EventsAdapter(headerDelegate);
        adapter.addDelegate(new EventsAdapter.EventItemDelegate() {
            @Override
            public void onItemClick(EventItem item, int position) {
                // Clicks arriving while keyboardLocked is set, that is during a panel switch, are
                // dropped.
                if (keyboardLocked) {
                    return;
                }

                presenter.openEvent(item);
            }
        });

        // The adapter reads items from adapterDelegate, so later setItems calls on it change what
        // the list shows.
        adapter.setItems(adapterDelegate);

        StickyHeaderDecoration headerDecoration = new StickyHeaderDecoration(adapter);
        // The cast assumes the shadow view sits in a CoordinatorLayout; only a behavior
        // implementing HeaderPositionListener is told where sticky headers are.
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) eventsShadowView.getLayoutParams()).getBehavior();
        if (behavior instanceof HeaderPositionListener) {
            headerDecoration.setHeaderPositionListener((HeaderPositionListener) behavior);
        }

        eventsView.addItemDecoration(headerDecoration);
        // Spacing is driven by the same header delegate the adapter was built with.
        eventsView.addItemDecoration(new SectionSpacingDecoration(headerDelegate));
        eventsView.setAdapter(adapter);

        // Besides its click listener, the search button gets a touch listener whose gesture
        // callback opens the send-logs menu.
        searchButton.setOnTouchListener(new GestureTouchListener() {
            @Override
            public void onGesture() {
                showLogsMenu(context, searchButton);
            }
        });

        // The view stays in the loading state until the presenter shows content or an error.
        showLoading();
    }

    private void onLoadingClick(View v) {
        presenter.retry();
    }

    private void onSearchClick(View v) {
        presenter.onPause();
    }

    private void onBackClick(View v) {
        presenter.onResume();
    }

    @Override
    public void onViewAppeared() {
        presenter.attach(this);
    }

    @Override
    public void onViewDisappearing() {
        presenter.detach();
    }

    public void setPresenters(EventsContract.Presenter presenter, EventsListTypes.Presenter searchPresenter) {
        this.presenter = presenter;
        searchView.setPresenter(searchPresenter);
    }

    @Override
    public void showEvents(EventListBuilder events) {
        // Sections are set before the items, and decorations are invalidated afterwards so sticky
        // headers and spacing are recomputed for the new grouping.
        adapter.setSections(events.getHeaders());
        adapterDelegate.setItems(events.getOrderedItems());
        eventsView.invalidateItemDecorations();

        // Fades the list in over 200 ms only when it is not yet visible, so repeated updates do
        // not restart the animation.
        if (eventsView.getVisibility() != View.VISIBLE) {
            ViewAnimations.showWithDuration(eventsView, 200L, ViewAnimations.INTERPOLATOR);
        }
    }

    @Override
    public void hideEvents() {
        ViewAnimations.hide(eventsView, ViewAnimations.INTERPOLATOR);
    }

    @Override
    public void showEmptyState() {
        ViewAnimations.show(emptyView, ViewAnimations.INTERPOLATOR);
    }

    @Override
    public void showContent() {
        ViewAnimations.hide(emptyView, ViewAnimations.INTERPOLATOR);
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startLoading();
    }

    @Override
    public void hideError() {
        // hideError and hideProgress both hide the loading view; the first also calls stopLoading,
        // the second calls hideError on it.
        loadingView.setVisibility(INVISIBLE);
        loadingView.stopLoading();
    }

    @Override
    public void showErrorMessage(int resId) {
        loadingView.setVisibility(VISIBLE);
        loadingView.showError();
    }

    @Override
    public void hideProgress() {
        loadingView.setVisibility(INVISIBLE);
        loadingView.hideError();
    }

    @Override
    public boolean handleBack() {
        // Back is consumed only while the search panel is visible, and then makes the same
        // presenter call as the on-screen back button.
        if (searchView.getVisibility() == View.VISIBLE) {
            presenter.onResume();
            return true;
        }

        return false;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        // Only the search and content visibilities are stored beyond the superclass state.
        state.searchVisibility = searchView.getVisibility();
        state.contentVisibility = contentView.getVisibility();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast requires the state to be the SavedState built by onSaveInstanceState.
        SavedState savedState = (SavedState) state;

        super.onRestoreInstanceState(savedState.getSuperState());
        searchView.setVisibility(savedState.searchVisibility);
        contentView.setVisibility(savedState.contentVisibility);
        // The list is forced visible after restore, so a later showEvents skips its fade-in.
        eventsView.setVisibility(View.VISIBLE);

        if (savedState.searchVisibility == View.VISIBLE) {
            // Focus and keyboard for a restored search panel are deferred to the next layout pass.
            addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Invoke just once
                    removeOnLayoutChangeListener(this);

                    searchView.requestFocus();
                    KeyboardUtils.showKeyboard(searchView.findFocus());
                }
            });
        }
    }

    @Override
    public io.reactivex.Completable hideAnimation() {
        // Hiding content and showing search run in parallel; focus and the keyboard follow once
        // the search panel is shown, and keyboardLocked stays set from subscription until both
        // animations finish.
        return io.reactivex.Completable.mergeArray(
                ViewAnimations2.animateHide(contentView),
                ViewAnimations2.animateShow(searchView)
                        .doOnComplete(() -> {
                            searchView.requestFocus();
                            KeyboardUtils.showKeyboard(searchView.findFocus());
                        }))
                .doOnSubscribe((io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>) disposable -> keyboardLocked = true)
                .doOnComplete(() -> keyboardLocked = false);
    }

    @Override
    public io.reactivex.Completable showAnimation() {
        // The mirror of hideAnimation: the keyboard is hidden at subscription while search fades
        // out and content fades in together, with item clicks locked until all three complete.
        return io.reactivex.Completable.mergeArray(
                io.reactivex.Completable.fromAction(() -> KeyboardUtils.hideKeyboard(searchView.findFocus())),
                ViewAnimations2.animateHide(searchView),
                ViewAnimations2.animateShow(contentView))
                .doOnSubscribe((io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable>) disposable -> keyboardLocked = true)
                .doOnComplete(() -> keyboardLocked = false);
    }

    @Override
    public void showEmptyHint() {
        appBarLayout.setExpanded(true);
    }

    private void showLogsMenu(Context ctx, View v) {
        PopupMenu menu = new PopupMenu(ctx, v);
        menu.inflate(R.menu.m_send_logs);
        // Any item in the menu sends the logs and is reported as handled.
        menu.setOnMenuItemClickListener(item -> {
            LogReporter.sendLogs(ctx);
            return true;
        });
        menu.show();
    }

    private static class SavedState extends BaseSavedState {

        /**
         * Parcelable requires this CREATOR to rebuild the state from a parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        int searchVisibility;
        int contentVisibility;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel parcel) {
            super(parcel);
            // Read order must match writeToParcel: superclass state, then search visibility, then
            // content visibility.
            searchVisibility = parcel.readInt();
            contentVisibility = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(searchVisibility);
            dest.writeInt(contentVisibility);
        }
    }
}
