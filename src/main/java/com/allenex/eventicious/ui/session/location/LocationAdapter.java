/*
 * Binds the location rows of a session screen and sends taps either to a map or to a list of
 * sessions. createHolder builds a LocationView, and bindItem sets its icon visibility and location
 * name. onItemClick chooses a LocationActions method from the item's place and time. LocationItem
 * is the diff model, with sessionId and eventId as identity and the displayed and navigation
 * fields as content.
 */
package com.allenex.eventicious.ui.session.location;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.listener.OnItemClickListener;
import com.allenex.eventicious.ui.model.schedule.data.LocationMapId;
import com.allenex.eventicious.ui.model.schedule.data.LocationPin;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.Objects;

public final class LocationAdapter extends AdapterDelegate<TypedViewHolder<LocationView>, LocationAdapter.LocationItem> implements OnItemClickListener<LocationAdapter.LocationItem> {

    /**
     * Built from the constructor's context, and all click handling goes through it.
     */
    private final LocationActions router;

    public LocationAdapter(@NonNull Context context) {
        router = new LocationRouter(context);
    }

    @NonNull
    @Override
    public TypedViewHolder<LocationView> createHolder(
            @NonNull ViewGroup parent) {
        return new TypedViewHolder<>(new LocationView(parent.getContext()));
    }

    @Override
    public void bindItem(@NonNull TypedViewHolder<LocationView> holder,
                           @NonNull LocationItem item) {
        // Both fields are set on every bind, because recycled views keep earlier values.
        final LocationView view = holder.getView();
        view.setIconVisibility(item.iconVisibility);
        view.setLocationText(item.locationName);
    }

    /**
     * Open location details.
     *
     * @param item Selected location item.
     */
    @Override
    public void onItemClick(@NonNull LocationItem item) {
        // Sessions at this location are listed only when place and time are both null; if either
        // is present, the map opens. For example, an item with a LocationMapId but no LocationPin
        // still opens the map.
        if (item.place == null && item.time == null) {
            router.openLocationSessions(item);
        } else {
            router.openLocationMap(item);
        }
    }

    public interface LocationActions {
        /**
         * Shows location.
         *
         * @param item Clicked item.
         */
        void openLocationMap(LocationItem item);

        /**
         * Shows location on schedule.
         *
         * @param item Clicked item.
         */
        void openLocationSessions(LocationItem item);
    }

    public static final class LocationItem implements DiffItem<LocationItem> {
        final long sessionId;
        final long eventId;
        final String locationName;
        /**
         * Holds a View visibility constant. LocationView shows the icon only for VISIBLE and makes
         * it INVISIBLE for any other value.
         */
        final int iconVisibility;
        /**
         * place and time may be null, and whether they are null decides which route onItemClick
         * takes.
         */
        final LocationMapId place;
        final LocationPin time;

        /**
         * Constructor.
         *
         * @param sessionId       Session ID.
         * @param eventId         Event ID.
         * @param locationName    Location name.
         * @param iconVisibility  Link icon visibility.
         * @param place           Map location ID.
         * @param time            Time location pin.
         */
        public LocationItem(long sessionId,
                            long eventId,
                            String locationName,
                            int iconVisibility,
                            LocationMapId place,
                            LocationPin time) {
            this.sessionId = sessionId;
            this.eventId = eventId;
            this.locationName = locationName;
            this.iconVisibility = iconVisibility;

            this.place = place;
            this.time = time;
        }

        /**
         * Identity is only the session and event ids, so a changed location name counts as a
         * content change of the same row.
         */
        public boolean sameIdentity(LocationItem anotherItem) {
            return Objects.equals(sessionId, anotherItem.sessionId) &&
                    Objects.equals(eventId, anotherItem.eventId);
        }

        /**
         * Compares place and time as well as what is drawn, so a changed pin triggers a rebind
         * even when the name and icon match. place and time are compared with their own equals.
         */
        public boolean sameContent(LocationItem anotherItem) {
            return Objects.equals(locationName, anotherItem.locationName) &&
                    Objects.equals(iconVisibility, anotherItem.iconVisibility) &&
                    Objects.equals(place, anotherItem.place) &&
                    Objects.equals(time, anotherItem.time);
        }

        @Override
        public boolean areContentsSame(LocationItem anotherItem) {
            return sameContent(anotherItem);
        }

        @Override
        public boolean areItemsSame(LocationItem anotherItem) {
            return sameIdentity(anotherItem);
        }
    }
}
