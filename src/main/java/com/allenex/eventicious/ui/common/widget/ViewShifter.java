/*
 * A frame that shows one view at a time, supplied by a ViewShifterAdapter when it selects a
 * position. setView replaces the child, telling the old one it is disappearing, and waits for the
 * new view's animation to end before calling its onViewAppeared. Ready listeners and the frame's
 * own animation run only after the first such view. Lifecycle calls from the host are passed to
 * the shown child or, on detach, to every view the adapter has cached.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.util.AnimationCompletables;
import com.allenex.eventicious.ui.common.utils.ViewAnimations;
import com.allenex.eventicious.ui.common.transition.Transition.ViewLifecycle;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public final class ViewShifter extends android.widget.FrameLayout implements ViewLifecycle {

    private final ArrayList<ViewReadyListener> listeners = new ArrayList<>();
    private ViewShifterAdapter adapter;
    private Disposable viewDisposable;
    /**
     * True until the first view has been shown; cleared in onViewShown.
     */
    private boolean readyNotified = true;

    public interface ViewReadyListener {
        void onViewReady();
    }

    public ViewShifter(Context ctx) {
        this(ctx, null);
    }

    public ViewShifter(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public ViewShifter(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onViewDisappearing() {
        // Only the first child is told; setView keeps at most one child.
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewLifecycle)
            ((ViewLifecycle) getChildAt(0)).onViewDisappearing();
    }

    @Override
    public void onViewDetached() {
        if (adapter != null) {
            adapter.releaseViews();
        }
    }

    /**
     * Hosts that report the end of their lifecycle under these names reach the shown view too.
     */
    @Override
    public void onViewDisappeared() {
        onViewDisappearing();
    }

    @Override
    public void onViewDestroyed() {
        onViewDetached();
    }

    public ViewShifterAdapter getAdapter() {
        return adapter;
    }

    public View getView() {
        return adapter == null ? null : adapter.getCurrentView();
    }

    public void addOnViewReadyListener(ViewReadyListener listener) {
        // Adding a listener that is already present has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The name the session screen uses for {@link #addOnViewReadyListener}.
     */
    public void addOnViewChangedListener(ViewReadyListener listener) {
        addOnViewReadyListener(listener);
    }

    void setView(View view) {
        // Disposing drops the pending callback for the previous view, so that view never gets
        // onViewAppeared after being replaced.
        if (viewDisposable != null) viewDisposable.dispose();

        if (getChildCount() > 0 && getChildAt(0) instanceof ViewLifecycle)
            ((ViewLifecycle) getChildAt(0)).onViewDisappearing();

        removeAllViews();
        viewDisposable = AnimationCompletables.animationEnd(view)
                .subscribe(() -> onViewShown(view));
        addView(view);
    }

    private void onViewShown(View view) {
        if (view instanceof ViewLifecycle) ((ViewLifecycle) view).onViewAppeared();
        // Listeners are notified only for the first shown view
        if (readyNotified) {
            for (ViewReadyListener listener : listeners) {
                listener.onViewReady();
            }
            ViewAnimations.animate(this);
            readyNotified = false;
        }
    }

    void setAdapter(ViewShifterAdapter adapter) {
        // The old adapter's cached views are detached and dropped before the new adapter takes
        // over.
        if (this.adapter != null) this.adapter.releaseViews();
        this.adapter = adapter;
    }
}
