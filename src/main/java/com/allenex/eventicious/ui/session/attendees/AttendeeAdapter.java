/*
 * Binds the attendee rows of a session screen to list views and sends taps on to navigation.
 * createHolder builds an AttendeeItemView with a selectable background, and bindItem copies an
 * AttendeeItem's fields into it. onItemClick hands the item to an AttendeeActions implementation
 * that the constructor creates. AttendeeItem is also the diff model: sessionId and eventId decide
 * whether two rows are the same item, and the display fields decide whether a row must be rebound.
 */
package com.allenex.eventicious.ui.session.attendees;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.listener.OnItemClickListener;
import com.allenex.eventicious.ui.attendees.list.common.AttendeeItemView;
import com.allenex.eventicious.ui.common.util.ThemeUtils;
import com.brarotix.adapter.diff.DiffItem;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.Objects;

import ooo.shpyu.R;

public final class AttendeeAdapter extends AdapterDelegate<TypedViewHolder<AttendeeItemView>, AttendeeAdapter.AttendeeItem>
        implements OnItemClickListener<AttendeeAdapter.AttendeeItem> {

    /**
     * Created once per adapter from the constructor's context and reused for every click.
     */
    private final AttendeeActions router;

    public AttendeeAdapter(@NonNull Context context) {
        router = new AttendeeRouter(context);
    }

    @NonNull
    @Override
    public TypedViewHolder<AttendeeItemView> createHolder(@NonNull ViewGroup parent) {
        final AttendeeItemView view =
                AttendeeItemView.createWithFavorite(parent.getContext(), false);
        // Resolves the theme's selectableItemBackground attribute to a drawable resource, so a
        // tapped row shows the platform's pressed-state feedback.
        view.setBackgroundResource(
                ThemeUtils.resolveResourceId(view.getContext(), R.attr.selectableItemBackground)
        );
        return new TypedViewHolder<>(view);
    }

    @Override
    public void bindItem(@NonNull TypedViewHolder<AttendeeItemView> holder,
                           @NonNull AttendeeItem item) {
        // Every displayed field is set on each bind, because holders are recycled and would
        // otherwise keep values from an earlier item.
        final AttendeeItemView view = holder.getView();
        view.setInfo(item.name, item.company, item.position, item.bio);
        view.setPhoto(item.photoUrl);
        view.setAuthorized(item.authorized);
    }

    /**
     * Opens the attendee details.
     *
     * @param item Selected attendee item.
     */
    @Override
    public void onItemClick(@NonNull AttendeeItem item) {
        router.onAttendeeClick(item);
    }

    public interface AttendeeActions {
        /**
         * Attendee's item was clicked.

         * @param item Clicked attendee.
         */
        void onAttendeeClick(AttendeeItem item);
    }

    public static final class AttendeeItem implements DiffItem<AttendeeItem> {
        final long sessionId;
        final long eventId;
        final String name;
        final String company;
        final String position;
        final String bio;
        final String photoUrl;
        final boolean authorized;

        public AttendeeItem(long sessionId,
                            long eventId,
                            String name,
                            String company,
                            String position,
                            String bio,
                            String photoUrl,
                            boolean authorized) {
            this.sessionId = sessionId;
            this.eventId = eventId;
            this.name = name;
            this.company = company;
            this.position = position;
            this.bio = bio;
            this.photoUrl = photoUrl;
            this.authorized = authorized;
        }

        /**
         * Identity is only the pair of sessionId and eventId, and name and the other display
         * fields are left out. Rows with the same pair therefore count as one item to the diff.
         */
        public boolean sameIdentity(AttendeeItem anotherItem) {
            return Objects.equals(sessionId, anotherItem.sessionId) &&
                    Objects.equals(eventId, anotherItem.eventId);
        }

        /**
         * Compares all six display fields. Objects.equals treats two nulls as equal, so a company
         * missing on both sides is not a change.
         */
        public boolean sameContent(AttendeeItem anotherItem) {
            return Objects.equals(name, anotherItem.name) &&
                    Objects.equals(company, anotherItem.company) &&
                    Objects.equals(position, anotherItem.position) &&
                    Objects.equals(bio, anotherItem.bio) &&
                    Objects.equals(photoUrl, anotherItem.photoUrl) &&
                    Objects.equals(authorized, anotherItem.authorized);
        }

        @Override
        public boolean areContentsSame(AttendeeItem anotherItem) {
            return sameContent(anotherItem);
        }

        @Override
        public boolean areItemsSame(AttendeeItem anotherItem) {
            return sameIdentity(anotherItem);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final AttendeeItem another = (AttendeeItem) o;

            // Equality needs both identity and content. That covers the same eight fields that
            // hashCode hashes, so equal items always share a hash.
            return sameIdentity(another) && sameContent(another);
        }

        @Override
        public int hashCode() {
            return Objects.hash(
                    sessionId, eventId, name, company, position, bio, photoUrl, authorized
            );
        }
    }
}
