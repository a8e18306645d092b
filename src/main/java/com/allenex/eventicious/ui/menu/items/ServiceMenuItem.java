/*
 * Adapts a service handler and its badge counter into a menu tile. Diffing treats two items as the
 * same entry when their services share a tag, and as unchanged only when tag, title, key and badge
 * all match, so a new badge count rebinds the tile without replacing it. Java equality compares
 * the service alone.
 */
package com.allenex.eventicious.ui.menu.items;

import java.util.Objects;

import android.support.annotation.NonNull;

import com.allenex.eventicious.services.app.badge.BadgeCounter;
import com.allenex.eventicious.services.event.BaseComponentHandler;
import com.allenex.eventicious.services.icons.IconLoader;
import com.brarotix.adapter.diff.DiffItem;

import ooo.shpyu.R;

public final class ServiceMenuItem implements MenuItem2 {

    @NonNull
    public final BaseComponentHandler service;
    @NonNull
    public final BadgeCounter badge;

    /**
     * Starts with a counter built from zero.
     */
    public ServiceMenuItem(@NonNull final BaseComponentHandler service) {
        this(service, BadgeCounter.of(0));
    }

    public ServiceMenuItem(@NonNull final BaseComponentHandler service, @NonNull final BadgeCounter badge) {
        this.service = service;
        this.badge = badge;
    }

    @Override
    public boolean areContentsSame(final DiffItem item) {
        return hasSameContent((ServiceMenuItem) item);
    }

    @Override
    public boolean areItemsSame(final DiffItem item) {
        return isSameItem((ServiceMenuItem) item);
    }

    @Override
    public void bindView(@NonNull final MenuItemView view) {
        view.setTitle(service.getTitle());
        // The icon is looked up by the service key, with the calendar drawable resource passed as
        // the second argument.
        view.setIcon(IconLoader.getIcon(service.getKey(), R.drawable.icon_calendar_32));
        view.setBadge(badge);
    }

    /**
     * Objects.equals treats two null tags as equal.
     */
    public boolean isSameItem(final ServiceMenuItem item) {
        return Objects.equals(service.getTag(), item.service.getTag());
    }

    public boolean hasSameContent(final ServiceMenuItem item) {
        return Objects.equals(service.getTag(), item.service.getTag()) &&
            Objects.equals(service.getTitle(), item.service.getTitle()) &&
            Objects.equals(service.getKey(), item.service.getKey()) &&
            Objects.equals(badge, item.badge);
    }

    /**
     * Ignores the badge, so two items for the same service with different counts are equal here
     * while hasSameContent still tells them apart.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final ServiceMenuItem that = (ServiceMenuItem) o;

        return Objects.equals(service, that.service);
    }

    @Override
    public int hashCode() {
        return Objects.hash(service);
    }
}
