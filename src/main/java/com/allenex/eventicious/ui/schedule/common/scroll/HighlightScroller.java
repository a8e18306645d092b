/*
 * Keeps the selected day or location item of a horizontal list in view. attachTo records the
 * screen width and, on each full data change (onChanged), waits for a draw pass with laid-out
 * children. On the first such pass only, it may just call ViewAnimations.animateHighlight when a
 * selected item already sits on the left half at the list start. Otherwise it smoothly scrolls the
 * first selected item to the screen center. The list needs a LinearLayoutManager and a
 * DelegateAdapter set before attachTo.
 */
package com.allenex.eventicious.ui.schedule.common.scroll;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.brarotix.adapter.DelegateAdapter;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.model.schedule.items.DayItem;
import com.allenex.eventicious.ui.model.schedule.items.LocationItem;

public final class HighlightScroller {

    private int halfScreenWidth = 0;
    private int screenWidth = 0;
    /**
     * True until the first laid-out pass; after that only the scrolling path runs.
     */
    private boolean autoScrollPending = true;

    public void attachTo(final RecyclerView recyclerView, final boolean scrollOnAttach) {
        final WindowManager windowManager = (WindowManager) recyclerView.getContext().getSystemService(Context.WINDOW_SERVICE);
        final Point point = new Point();

        // If no window manager is available, both widths stay 0, so centering targets the left
        // edge and the highlight path never fires.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getSize(point);

            halfScreenWidth = point.x / 2;
            screenWidth = point.x;
        }

        ((DelegateAdapter) recyclerView.getAdapter()).registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Each change adds a pre-draw listener. It stays registered until a pass finds a
                // first child with nonzero height, then removes itself, so it acts once per
                // change.
                recyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if ((recyclerView.getChildCount() > 0) && (recyclerView.getChildAt(0).getHeight() > 0)) {
                            recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                            // Returning true lets the frame draw even when the list setup does not
                            // match.
                            if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager) ||
                                    !(recyclerView.getAdapter() instanceof DelegateAdapter)) {
                                return true;
                            }

                            if (autoScrollPending && (recyclerView.getChildCount() != 0)) {
                                autoScrollPending = false;

                                // When the highlight path applies, the scroll below is skipped.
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

    /**
     * Returns true only when a selected child sits left of screen center while the list is at its
     * start and fills the screen width. For example, with a 1080 px screen, a child spanning 100
     * to 300 has middle 200, which is below 540.
     */
    private boolean scrollSelectedIntoView(final RecyclerView recyclerView) {
        final LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

        for (int i = 0; i < llm.getChildCount(); i++) {
            if (llm.getChildAt(i).isSelected()) {
                final View itemView = llm.getChildAt(i);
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

        // Any horizontal offset left on the list is cleared before scrolling.
        if (recyclerView.getTranslationX() != 0) {
            recyclerView.setTranslationX(0);
        }

        int firstHighlighted = -1;
        final DelegateAdapter adapter = (DelegateAdapter) recyclerView.getAdapter();

        // Adapter order decides: the first DayItem or LocationItem marked selected wins, and with
        // none, no scroll starts.
        for (int i = 0; i < adapter.getItems().size(); i++) {
            final Object item = adapter.getItems().get(i);

            if (((item instanceof DayItem) && ((DayItem) item).isSelected()) ||
                    ((item instanceof LocationItem) && ((LocationItem) item).isSelected()) ) {
                firstHighlighted = i;
                break;
            }
        }

        if (firstHighlighted != -1) {
            final CenteringSmoothScroller smoothScroller = new CenteringSmoothScroller(recyclerView.getContext(), halfScreenWidth);

            smoothScroller.setTargetPosition(firstHighlighted);
            layoutManager.startSmoothScroll(smoothScroller);
        }
    }
}
