package com.allenex.eventicious.ui.schedule.common.scroll;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.a.a.a.b_2;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.model.schedule.items.DayItem;
import com.allenex.eventicious.ui.model.schedule.items.LocationItem;

/**
 * After adapter data changes, scrolls the selected day or location item toward the horizontal
 * center of the screen.
 */
public final class ScheduleAutoScroller {

    /**
     * These stay 0 if no window manager is found, which makes the centering target the left edge.
     */
    private int halfScreenWidth = 0;
    private int screenWidth = 0;
    /**
     * The selected-item check runs only on the first pass after attaching.
     */
    private boolean autoScrollPending = true;

    public void attachTo(final RecyclerView recyclerView, final boolean scrollOnAttach) {
        final WindowManager windowManager = (WindowManager) recyclerView.getContext().getSystemService(Context.WINDOW_SERVICE);
        final Point point = new Point();

        if (windowManager != null) {
            // Uses the display width, not the RecyclerView width, so centering assumes the list
            // spans the screen.
            windowManager.getDefaultDisplay().getSize(point);

            halfScreenWidth = point.x / 2;
            screenWidth = point.x;
        }

        ((b_2) recyclerView.getAdapter()).a(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Every onChanged adds a new listener. Each listener keeps waiting until a child
                // has a measured height and then removes itself.
                recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if ((recyclerView.getChildCount() > 0) && (recyclerView.getChildAt(0).getHeight() > 0)) {
                            recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                            if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager) ||
                                    !(recyclerView.getAdapter() instanceof b_2)) {
                                return true;
                            }

                            if (autoScrollPending && (recyclerView.getChildCount() != 0)) {
                                autoScrollPending = false;

                                // If the selected item already sits left of center and the list
                                // cannot scroll left but fills the screen, it only flashes a
                                // highlight. Returning here skips the centering scroll.
                                if (scrollOnAttach && scrollSelectedIntoView(recyclerView)) return true;
                            }

                            scrollToFirstHighlighted(recyclerView);
                        }

                        return true;
                    }
                });
            }
        });
    }

    private boolean scrollSelectedIntoView(final RecyclerView recyclerView) {
        final LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

        for (int i = 0; i < llm.y(); i++) {
            if (llm.i(i).isSelected()) {
                final View itemView = llm.i(i);
                final int middle = (itemView.getLeft() + itemView.getRight()) / 2;

                if ((middle < halfScreenWidth) &&
                        !recyclerView.canScrollHorizontally(-1) &&
                        (recyclerView.computeHorizontalScrollExtent() >= screenWidth)) {
                    ViewAnimations.animateHighlight(recyclerView);

                    return true;
                }
            }
        }

        return false;
    }

    private void scrollToFirstHighlighted(final RecyclerView recyclerView) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Any leftover translation is reset so that the scroll starts from the resting position.
        if (recyclerView.getTranslationX() != 0) {
            recyclerView.setTranslationX(0);
        }

        int firstHighlighted = -1;
        final b_2 adapter = (b_2) recyclerView.getAdapter();

        // Takes the first selected DayItem or LocationItem in adapter order. Other item types are
        // ignored, and if nothing is selected no scroll happens.
        for (int i = 0; i < adapter.d().size(); i++) {
            final Object item = adapter.d().get(i);

            if (((item instanceof DayItem) && ((DayItem) item).isSelected()) ||
                    ((item instanceof LocationItem) && ((LocationItem) item).isSelected()) ) {
                firstHighlighted = i;
                break;
            }
        }

        if (firstHighlighted != -1) {
            // Targets half the screen width, i.e. the screen center.
            final CenteringSmoothScroller smoothScroller = new CenteringSmoothScroller(recyclerView.getContext(), halfScreenWidth);

            smoothScroller.c(firstHighlighted);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }
}
