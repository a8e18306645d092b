package com.allenex.eventicious.ui.menu.logos;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.menu.MenuSettings;
import com.brarotix.a.a.d;
import com.brarotix.a.a.g;

import java.util.Objects;

/**
 * Shows bundled theme logos. Subclasses decide what selecting one does through applySettings.
 */
public abstract class LogoAdapter extends com.a.a.c.a_2 implements com.a.a.c.b_2<LogoAdapter.LogoItem> {

    public static final class LogoItem implements d {

        final MenuSettings logo;

        public LogoItem(final MenuSettings logo) {
            this.logo = logo;
        }

        @Override
        public boolean a(final d item) {
            return hasSameContent((LogoItem) item);
        }

        @Override
        public boolean b(final d item) {
            return isSameItem((LogoItem) item);
        }

        public boolean isSameItem(final LogoItem item) {
            return true;
        }

        public boolean hasSameContent(final LogoItem item) {
            // Null-safe comparison, so two items holding null settings compare equal.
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
    public RecyclerView.ViewHolder a(final ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void a(final RecyclerView.ViewHolder holder, final com.a.a.a_2 item) {
        bindHolder((g) holder, (LogoItem) item);
    }

    @NonNull
    public g<EventiciousLogoView> createHolder(@NonNull final ViewGroup parent) {
        return new g<>(new EventiciousLogoView(parent.getContext()));
    }

    public void bindHolder(@NonNull final g<EventiciousLogoView> holder, @NonNull final LogoItem item) {
        final EventiciousLogoView view = holder.A();

        // The theme id goes straight to setImage as a drawable resource, so it must name a
        // drawable. item.logo must be non-null here.
        view.setImage(item.logo.getThemeId());
    }

    public static int getSpanSize(final GridLayoutManager layoutManager) {
        return layoutManager.b();
    }

    /**
     * Selecting a logo only forwards its settings. The adapter itself keeps no selection state.
     */
    public void a(@NonNull final LogoItem item) {
        applySettings(item.logo);
    }

    protected abstract void applySettings(@NonNull MenuSettings settings);
}
