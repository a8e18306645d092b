package com.allenex.eventicious.ui.menu.dividers;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brarotix.a.a.d;
import com.brarotix.a.a.g;

public final class DividerAdapter extends com.a.a.c.a_2 {

    /**
     * Every divider equals every other divider. A list can hold several, and all of them always
     * compare as unchanged.
     */
    public static final class DividerItem implements d {

        @Override
        public boolean a(final d item) {
            // The cast throws ClassCastException when the item is not a divider.
            return hasSameContent((DividerItem) item);
        }

        @Override
        public boolean b(final d item) {
            return isSameItem((DividerItem) item);
        }

        public boolean isSameItem(final DividerItem item) {
            return true;
        }

        public boolean hasSameContent(final DividerItem item) {
            return true;
        }

        @Override
        public boolean equals(final Object o) {
            return this == o || o != null && getClass() == o.getClass();
        }

        @Override
        public int hashCode() {
            // A class-based hash matches equals, which looks at nothing but the class.
            return getClass().hashCode();
        }
    }

    @Override
    public RecyclerView.ViewHolder a(final ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void a(final RecyclerView.ViewHolder holder, final com.a.a.a_2 item) {
        bindHolder((g) holder, (DividerItem) item);
    }

    @NonNull
    public g<DividerView> createHolder(@NonNull final ViewGroup parent) {
        return new g<>(new DividerView(parent.getContext()));
    }

    /**
     * Left empty because a divider has nothing to show per item.
     */
    public void bindHolder(@NonNull final g<DividerView> holder, @NonNull final DividerItem item) {}

    public static int getSpanSize(final GridLayoutManager layoutManager) {
        return layoutManager.b();
    }
}
