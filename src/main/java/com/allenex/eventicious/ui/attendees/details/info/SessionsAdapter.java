/*
 * Renders each of the contact's sessions as a list row. SessionItem carries a Session and a
 * showLocation flag, and defines how rows are matched across renders: identity is the session id,
 * and content is the title, dates, tags and locations. The abstract delegate creates SessionView
 * holders and binds them, while a subclass supplies the click handler for a session.
 */
package com.allenex.eventicious.ui.attendees.details.info;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.listener.OnItemClickListener;
import com.brarotix.adapter.AdapterDelegate;
import com.allenex.eventicious.CollectionEqualityKt;
import com.allenex.eventicious.Equator;
import com.allenex.eventicious.db.entities.LocationEntity;
import com.allenex.eventicious.db.entities.Session;
import com.allenex.eventicious.db.entities.Tag2;
import com.allenex.eventicious.ui.model.schedule.tags.mapping.TagMapper;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.List;
import java.util.Objects;

public abstract class SessionsAdapter extends AdapterDelegate
        implements OnItemClickListener<SessionsAdapter.SessionItem> {

    public static class SessionItem implements DiffItem {

        /**
         * Two tags are equal when event id, id and color all match; hashOf uses the same three
         * fields, so it stays consistent with isEqual.
         */
        private static final Equator<Tag2> tagEquality = new Equator<Tag2>() {
            @Override
            public boolean isEqual(Tag2 lhs, Tag2 rhs) {
                return Objects.equals(lhs.getEventId(), rhs.getEventId()) &&
                        Objects.equals(lhs.getId(), rhs.getId()) &&
                        Objects.equals(lhs.getColor(), rhs.getColor());
            }

            @Override
            public int hashOf(Tag2 value) {
                return Objects.hash(value.getEventId(), value.getId(),
                        value.getColor());
            }
        };

        /**
         * Locations compare by title alone, the only location field the row displays.
         */
        private static final Equator<LocationEntity> locationEquality = new Equator<LocationEntity>() {
            @Override
            public boolean isEqual(LocationEntity locationEntity, LocationEntity rhs) {
                return Objects.equals(locationEntity.getTitle(), rhs.getTitle());
            }

            @Override
            public int hashOf(LocationEntity value) {
                return Objects.hash(value.getTitle());
            }
        };

        final Session session;
        /**
         * When false, the row hides its location even if the session has one.
         */
        final boolean showLocation;

        public SessionItem(Session session, boolean showLocation) {
            this.session = session;
            this.showLocation = showLocation;
        }

        public Session getSession() {
            return session;
        }

        @Override
        public boolean areContentsSame(DiffItem item) {
            // The cast expects a SessionItem; any other type throws ClassCastException.
            return hasSameContent((SessionItem) item);
        }

        @Override
        public boolean areItemsSame(DiffItem item) {
            return hasSameItem((SessionItem) item);
        }

        public boolean hasSameItem(SessionItem item) {
            // Rows are matched across renders by session id, so an updated session rebinds its
            // existing row instead of being treated as a new one.
            return Objects.equals(session.getId(), item.session.getId());
        }

        public boolean hasSameContent(SessionItem item) {
            // Any difference in the flag, title, start or end date, or in tags or locations under
            // the equators above, makes the row rebind.
            return showLocation == item.showLocation
                    && Objects.equals(session.getTitle(), item.session.getTitle())
                    && Objects.equals(session.getStartDate(), item.session.getStartDate())
                    && Objects.equals(session.getEndDate(), item.session.getEndDate())
                    && CollectionEqualityKt.isEqualWith(session.getTags(), item.getSession().getTags(), tagEquality)
                    && CollectionEqualityKt.isEqualWith(session.getLocations(), item.getSession().getLocations(), locationEquality);
        }
    }

    @Override
    public Class<SessionItem> getItemClass() {
        return SessionItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, AdapterItem item) {
        bind((TypedViewHolder) holder, (SessionItem) item);
    }

    public TypedViewHolder<SessionView> createHolder(ViewGroup parent) {
        return new TypedViewHolder<>(new SessionView(parent.getContext()));
    }

    public void bind(TypedViewHolder<SessionView> holder, SessionItem item) {
        final SessionView view = holder.getView();
        final Session session = item.session;

        view.setTitle(session.getTitle());
        view.setDates(session.getStartDate(), session.getEndDate());
        // Tags are mapped to display items here, and the view then filters them by schedule
        // visibility.
        view.setTags(TagMapper.toTagItems(session.getTags()));

        final List<LocationEntity> locations = session.getLocations();
        // Only the first location is shown, and only when the item allows it; otherwise the spacer
        // takes its place. Example: a session with two locations and showLocation true shows the
        // first title, while showLocation false or an empty location list passes null to
        // setLocation.
        if (!locations.isEmpty() && item.showLocation) {
            view.setLocation(locations.get(0));
        } else {
            view.setLocation(null);
        }
    }
}
