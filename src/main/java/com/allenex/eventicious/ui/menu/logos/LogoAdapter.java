/*
 * Lists selectable MenuSettings as logo tiles and applies the chosen settings when one is tapped.
 * Each LogoItem wraps one settings object; binding shows the value from its getThemeId as the
 * tile's image, and clicking passes the same object to applySettings, which subclasses must
 * supply. Every tile counts as the same entry in a diff, and equality of the wrapped settings
 * decides whether content changed. Each tile spans the full grid width.
 */
package com.allenex.eventicious.ui.menu.logos;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.menu.MenuSettings;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.Objects;
import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.listener.OnItemClickListener;
import com.brarotix.adapter.AdapterItem;

public abstract class LogoAdapter extends AdapterDelegate implements OnItemClickListener<LogoAdapter.LogoItem> {

    public static final class LogoItem implements DiffItem {

        final MenuSettings logo;

        public LogoItem(final MenuSettings logo) {
            this.logo = logo;
        }

        @Override
        public boolean areContentsSame(final DiffItem item) {
            return hasSameContent((LogoItem) item);
        }

        @Override
        public boolean areItemsSame(final DiffItem item) {
            return isSameItem((LogoItem) item);
        }

        /**
         * Always true, so LogoItem equality reduces to equality of the wrapped settings.
         */
        public boolean isSameItem(final LogoItem item) {
            return true;
        }

        public boolean hasSameContent(final LogoItem item) {
            return Objects.equals(logo, item.logo);
        }

        @Override
        public boolean equals(final Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final LogoItem logoItem = (LogoItem) o;

            return isSameItem(logoItem) && hasSameContent(logoItem);
        }

        @Override
        public int hashCode() {
            return Objects.hash(logo);
        }
    }

    @Override
    public Class<LogoItem> getItemClass() {
        return LogoItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final AdapterItem item) {
        bindHolder((TypedViewHolder) holder, (LogoItem) item);
    }

    @NonNull
    public TypedViewHolder<EventiciousLogoView> createHolder(@NonNull final ViewGroup parent) {
        return new TypedViewHolder<>(new EventiciousLogoView(parent.getContext()));
    }

    public void bindHolder(@NonNull final TypedViewHolder<EventiciousLogoView> holder, @NonNull final LogoItem item) {
        final EventiciousLogoView view = holder.getView();

        // The theme id is passed straight to EventiciousLogoView.setImage, which treats it as a
        // drawable resource.
        view.setImage(item.logo.getThemeId());
    }

    /**
     * Returning the span count makes the tile fill a whole row; with 4 spans it takes all 4.
     */
    public static int getSpanSize(final GridLayoutManager layoutManager) {
        return layoutManager.getSpanCount();
    }

    public void onItemClick(@NonNull final LogoItem item) {
        applySettings(item.logo);
    }

    /**
     * Receives the tapped item's settings object unchanged; the subclass decides how it takes
     * effect.
     */
    protected abstract void applySettings(@NonNull MenuSettings settings);
}
