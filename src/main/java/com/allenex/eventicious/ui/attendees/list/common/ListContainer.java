/*
 * Hosts an attendee list: a recycler view with a fast scroller, section indicator and placeholder,
 * inflated from a caller-supplied layout and driven by a presenter through the list-screen
 * contract. setPresenter, setAnimator and setContentView must run before the view is attached or
 * appears, because attach, appearance and restore dereference those fields through requireNonNull.
 * The container stays invisible until the transition reports it appeared; it then fades in once
 * and starts the presenter, and contentShown, which is kept in saved state, stops that from
 * repeating. While the view is on screen, each list layout pass fades the fast-scroller layout out
 * when every item fits and back in when some item does not.
 */
package com.allenex.eventicious.ui.attendees.list.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.services.analytics.ScreenNameProvider;
import com.allenex.eventicious.ui.common.ViewAnimator2;
import com.allenex.eventicious.ui.common.transition.Transition;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.view.PlaceholderView;
import com.allenex.eventicious.ui.common.widget.FastScrollerIndicator;
import com.allenex.eventicious.ui.common.widget.RecyclerView;

import java.util.Objects;

import xyz.danoz.recyclerviewfastscroller.AbsRecyclerViewFastScroller;
import ooo.shpyu.R;

public class ListContainer
       extends ConstraintLayout
       implements ScreenNameProvider, AttendeeListContract.ListScreen, Transition.ViewLifecycle {
    @Nullable
    private AttendeeListContract.ListPresenter presenter;
    @Nullable
    private ViewAnimator2 animator;
    @Nullable
    private RecyclerView recyclerView;
    private AbsRecyclerViewFastScroller fastScroller;
    private PlaceholderView placeholder;
    @Nullable
    private FastScrollerIndicator fastScrollerIndicator;
    @Nullable
    private ViewGroup fastScrollerLayout;

    /**
     * Becomes true once the appear animation has run and the presenter has started. Saved state
     * carries it, so a restored container becomes visible at once instead of waiting for another
     * appearance.
     */
    private boolean contentShown;
    /**
     * True between onViewAppeared and onViewDisappeared; it gates updateScrollerVisibility so that
     * layout changes while off screen do not fade the scroller back in.
     */
    private boolean viewAppeared;

    public ListContainer(Context context) {
        this(context, null);
    }

    public ListContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListContainer(Context context, AttributeSet attrs, int defStyle) {
        // The superclass gets a ContextThemeWrapper carrying the style resolved from the
        // contentTheme attribute, so children inflated later through getContext() use that theme.
        super(new ContextThemeWrapper(context, ThemeUtils.resolveResourceId(context, R.attr.contentTheme)), attrs, defStyle);
        setFitsSystemWindows(true);
    }

    /**
     * The layout must hold a view tagged with content_list_tag and views with the contacts
     * placeholder, fast scroller, indicator and scroller-layout ids; a missing list or scroller
     * makes the setup calls below throw NullPointerException.
     */
    public void setContentView(final int resId) {
        inflate(getContext(), resId, this);

        recyclerView = findViewWithTag(getResources().getString(R.string.content_list_tag));
        placeholder = findViewById(R.id.contacts_placeholder);
        fastScroller = findViewById(R.id.contacts_fast_scroller);
        fastScrollerIndicator = findViewById(R.id.contacts_fast_scroller_indicator);
        fastScrollerLayout = findViewById(R.id.contacts_fast_scroller_layout);

        // PositionLayoutManager makes scrollToPosition align the target item with the start of the
        // list.
        final LinearLayoutManager layoutManager = new PositionLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setSectionIndicator(fastScrollerIndicator);

        // Each layout pass of the list, for example after its items change, re-runs the
        // fast-scroller visibility check.
        recyclerView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        );
    }

    private void onLayoutChanged(final View v, final int left, final int top, final int right, final int bottom,
                                 final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        updateScrollerVisibility();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The scroller's listener is added here and removed on detach, so it follows list
        // scrolling only while the view is attached.
        Objects.requireNonNull(recyclerView).addOnScrollListener(fastScroller.getOnScrollListener());
        Objects.requireNonNull(presenter).attachView(this);

        // Before the first appearance the container is hidden so that showContent can fade it in;
        // a container whose saved state says content was shown is left visible.
        if (!contentShown) {
            setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        Objects.requireNonNull(recyclerView).removeOnScrollListener(fastScroller.getOnScrollListener());
        Objects.requireNonNull(presenter).stop();
    }

    @Override
    public void onViewAppeared() {
        viewAppeared = true;
        if (!contentShown) {
            // Posted so that the fade-in and the presenter start run after this callback returns,
            // not inside it.
            post(this::showContent);
        }
        updateScrollerVisibility();
    }

    private void showContent() {
        // The whole container fades in through the injected animator before the presenter starts;
        // setting the flag afterwards stops later appearances from repeating both steps.
        animator().animate(this, ViewAnimations.APPEAR);
        Objects.requireNonNull(presenter).start();

        contentShown = true;
    }

    @Override
    public void onViewDisappeared() {
        viewAppeared = false;
        hideScrollerLayout();
    }

    @Override
    public void onViewDestroyed() {
        // Clearing the adapter when the view is destroyed detaches the list from it.
        Objects.requireNonNull(recyclerView).setAdapter(null);
    }

    public void setPresenter(@Nullable final AttendeeListContract.ListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Copies the title, description and icon resources from the builder onto the placeholder view;
     * its visibility is left unchanged.
     */
    @Override
    public void setPlaceholder(PlaceholderView.Builder placeholder) {
        this.placeholder.setTitle(placeholder.getTitleRes());
        this.placeholder.setDescription(placeholder.getDescriptionRes());
        this.placeholder.setIcon(placeholder.getIconRes());
    }

    @Override
    public void setAdapter(final RecyclerView.Adapter adapter) {
        // Only a first adapter, or a null that clears the current one, is applied. A different
        // non-null adapter passed while one is set is ignored, so swapping adapters takes a null
        // first.
        if (Objects.requireNonNull(recyclerView).getAdapter() == null || adapter == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void showEmptyState() {
        // INVISIBLE keeps the scroller's and indicator's layout space while they are hidden; the
        // placeholder becomes VISIBLE when its fade to full opacity starts.
        fastScroller.setVisibility(View.INVISIBLE);
        Objects.requireNonNull(fastScrollerIndicator).setVisibility(View.INVISIBLE);

        // Cancelling first stops a pending fade-out from hideLoading, whose end action would
        // otherwise set the placeholder GONE after it was shown.
        placeholder.animate().cancel();
        placeholder.animate()
                .withStartAction(this::showPlaceholderView)
                .alpha(1);
    }

    private void showPlaceholderView() {
        placeholder.setVisibility(VISIBLE);
    }

    @Override
    public void hideLoading() {
        // The placeholder is set GONE only when its fade to transparent ends. The list is faded in
        // only when its alpha is exactly 0, so a list that is already showing is not animated
        // again.
        placeholder.animate().cancel();
        placeholder.animate()
                .withEndAction(this::hidePlaceholderView)
                .alpha(0);

        if (Objects.requireNonNull(recyclerView).getAlpha() == 0) {
            animator().animate(recyclerView, ViewAnimations.APPEAR);
        }

        fastScroller.setVisibility(View.VISIBLE);
        Objects.requireNonNull(fastScrollerIndicator).setVisibility(View.VISIBLE);
    }

    private void hidePlaceholderView() {
        placeholder.setVisibility(GONE);
    }

    @Override
    public void showLoading() {
        // Halts any running fling or smooth scroll of the list while loading.
        Objects.requireNonNull(recyclerView).stopScroll();
    }

    /**
     * The layout is hidden when positions 0 through count-1 are all completely visible: with 12
     * items and 0..11 fully on screen it fades out, and with only 0..9 it fades in. When no item
     * is completely visible (NO_POSITION, as with an empty list), the current state is kept.
     */
    private void updateScrollerVisibility() {
        if (!viewAppeared) {
            return;
        }

        // The cast throws if any layout manager other than a LinearLayoutManager had been set;
        // setContentView installs a subclass of it.
        final LinearLayoutManager layoutManager = LinearLayoutManager.class.cast(
                Objects.requireNonNull(recyclerView).getLayoutManager()
        );

        final int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (firstPosition == RecyclerView.NO_POSITION) {
            return;
        }

        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        final int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();

        if (firstPosition == 0 && adapter != null && lastPosition == adapter.getItemCount() - 1) {
            hideScrollerLayout();
        } else {
            showScrollerLayout();
        }
    }

    /**
     * Only contentShown is added on top of the superclass state.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState ss = new SavedState(superState);

        ss.contentShown = contentShown;

        return ss;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof SavedState) {
            final SavedState ss = SavedState.class.cast(state);
            super.onRestoreInstanceState(ss.getSuperState());

            contentShown = ss.contentShown;
            // Content that had already been shown skips the appear animation: the view becomes
            // visible and the presenter restarts right away, so the presenter must be set before
            // restore.
            if (contentShown) {
                setVisibility(VISIBLE);

                Objects.requireNonNull(presenter).start();
            }
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    private void hideScrollerLayout() {
        ViewAnimations.fadeOut(Objects.requireNonNull(fastScrollerLayout), 100, null);
    }

    private void showScrollerLayout() {
        ViewAnimations.fadeIn(Objects.requireNonNull(fastScrollerLayout), 100, null);
    }

    public void setAnimator(@Nullable final ViewAnimator2 animator) {
        this.animator = animator;
    }

    /**
     * Throws if setAnimator has not supplied an animator by the time showContent or hideLoading
     * needs one.
     */
    private ViewAnimator2 animator() {
        return Objects.requireNonNull(animator);
    }

    /**
     * The analytics screen name is the presenter's title.
     */
    @Override
    public String getScreenName() {
        return Objects.requireNonNull(presenter).getTitle();
    }

    /**
     * Holds contentShown in the parcel as the int 1 or 0, written after the superclass state and
     * read back in the same order by the parcel constructor.
     */
    private static final class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(final Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(final int size) {
                        return new SavedState[size];
                    }
                };

        boolean contentShown;

        SavedState(final Parcelable superState) {
            super(superState);
        }

        SavedState(final Parcel in) {
            super(in);

            contentShown = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);

            out.writeInt(contentShown ? 1 : 0);
        }
    }

    /**
     * scrollToPosition goes through scrollToPositionWithOffset with offset 0, so the requested
     * item lands at the start edge rather than being scrolled only just into view.
     */
    private static final class PositionLayoutManager extends LinearLayoutManager {
        PositionLayoutManager(final Context context) {
            super(context);
        }

        @Override
        public void scrollToPosition(final int position) {
            scrollToPositionWithOffset(position, 0);
        }
    }
}
