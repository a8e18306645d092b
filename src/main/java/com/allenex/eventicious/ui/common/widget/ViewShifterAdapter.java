/*
 * Holds tab items for a ViewShifter and builds each tab's view lazily, caching it by position so
 * that reselecting a tab reuses the same view.
 */
package com.allenex.eventicious.ui.common.widget;

import android.util.SparseArray;
import android.view.View;

import com.allenex.eventicious.ui.common.transition.Transition.ViewLifecycle;
import com.allenex.eventicious.ui.pager.Tab;

import java.util.ArrayList;
import java.util.List;

public final class ViewShifterAdapter<T extends Tab> {
    private ViewShifter shifter;
    private SparseArray<View> viewCache = new SparseArray<>();
    private ArrayList<T> items = new ArrayList<>();
    private int selectedPosition = -1;

    public ViewShifterAdapter(ViewShifter shifter) {
        this.shifter = shifter;
        // Registering with the shifter detaches any views of its previous adapter.
        this.shifter.setAdapter(this);
    }

    void releaseViews() {
        for (int i = 0; i < viewCache.size(); i++) {
            if (viewCache.valueAt(i) instanceof ViewLifecycle)
                ((ViewLifecycle) viewCache.valueAt(i)).onViewDetached();
        }
        viewCache.clear();
    }

    public void setItems(List<T> items) {
        this.items.clear();
        // The view cache is left as it is, so a position cached earlier keeps showing its earlier
        // view.
        this.items.addAll(items);
    }

    public void select(int position) {
        // Positions at or past the end are ignored and leave the selection unchanged.
        if (items.size() <= position) return;

        View view = viewCache.get(position);

        if (view == null) {
            view = items.get(position).createView(shifter.getContext());
            viewCache.append(position, view);
        }

        shifter.setView(view);
        selectedPosition = position;
    }

    public int getCount() {
        return items.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public T getSelectedItem() {
        // selectedPosition starts at -1, so call this only after a successful select.
        return items.get(selectedPosition);
    }

    View getCurrentView() {
        return viewCache.get(selectedPosition);
    }
}
