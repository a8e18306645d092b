/*
 * A RecyclerView that saves its layout manager's state alongside its own. On restore it holds the
 * layout manager state back until restoreLayoutState is called.
 */
package com.allenex.eventicious.ui.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

public class RecyclerView extends android.support.v7.widget.RecyclerView {

    private Parcelable layoutManagerState;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("recycler-view-super-state", super.onSaveInstanceState());
        // A layout manager must be set when state is saved.
        bundle.putParcelable("recycler-view-layout-manager-state", getLayoutManager().onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A state that this class did not save is passed to super unchanged.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            layoutManagerState = bundle.getParcelable("recycler-view-layout-manager-state");
            state = bundle.getParcelable("recycler-view-super-state");
        }
        super.onRestoreInstanceState(state);
    }

    public void restoreLayoutState() {
        if(layoutManagerState != null) {
            // Applied at most once: the held state is cleared after use, and later calls do
            // nothing until another restore.
            getLayoutManager().onRestoreInstanceState(layoutManagerState);
            layoutManagerState = null;
        }
    }
}
