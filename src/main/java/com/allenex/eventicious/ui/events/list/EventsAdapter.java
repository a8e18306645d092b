package com.allenex.eventicious.ui.events.list;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.z;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.allenex.eventicious.App;
import com.allenex.eventicious.ui.common.adapter.RangeItemAdapter;
import com.allenex.eventicious.ui.model.events.EventItem;
import com.allenex.eventicious.ui.model.events.EventSection;

import java.util.Map;
import java.util.Objects;

import kotlin.ranges.IntRange;
import ooo.shpyu.R;

/**
 * Adapter for the event list. Every sticky header method forwards to the one
 * SectionHeaderDelegate, so header ids, views and binding always follow the ranges given to
 * setSections.
 */
final class EventsAdapter extends com.brarotix.adapter.e<RecyclerView.ViewHolder, com.brarotix.adapter.f>
        implements a.a.a.a.a.c<com.brarotix.c.c.a_2<z>> {

    private final SectionHeaderDelegate headerDelegate;

    EventsAdapter(SectionHeaderDelegate headerDelegate) {
        this.headerDelegate = headerDelegate;
    }

    /**
     * Each key is the range of adapter positions one section covers. Passing a new map replaces
     * all header data at once.
     */
    void setSections(Map<IntRange, EventSection> sections) {
        headerDelegate.setItems(sections);
    }

    @Override
    public long a(int position) {
        return headerDelegate.a(position);
    }

    @Override
    public com.brarotix.c.c.a_2<z> a(ViewGroup parent) {
        return headerDelegate.a(parent);
    }

    @Override
    public void a(com.brarotix.c.c.a_2<z> holder, int position) {
        headerDelegate.a(holder, position);
    }

    /**
     * Binds event rows. Subclasses supply what this class leaves abstract.
     */
    public abstract static class EventItemDelegate
            extends com.brarotix.adapter.a_2<com.brarotix.c.c.a_2<EventItemView>, EventItem>
            implements com.brarotix.adapter.a.a_2<EventItem> {
        @Override
        public com.brarotix.c.c.a_2<EventItemView> b(ViewGroup parent) {
            return new com.brarotix.c.c.a_2<>(new EventItemView(parent.getContext()));
        }

        @Override
        public void a(com.brarotix.c.c.a_2<EventItemView> holder,
                      EventItem item) {
            holder.A().bind(item);
        }

        /**
         * Content check. Objects.equals treats two nulls as equal and never throws on null.
         */
        @Override
        public boolean a(EventItem oldItem, EventItem newItem) {
            return Objects.equals(oldItem, newItem);
        }

        /**
         * Identity check by id. Both items must be non-null here; only their ids may be null.
         */
        @Override
        public boolean b(EventItem oldItem, EventItem newItem) {
            return Objects.equals(oldItem.getId(), newItem.getId());
        }
    }

    static final class SectionHeaderDelegate extends RangeItemAdapter<EventSection, z> {

        @Override
        public com.brarotix.c.c.a_2<z> a(ViewGroup parent) {
            // The style is wrapped around the context before the header is built, so headerStyle
            // resolves against the sticky header theme.
            final z headerView =
                    new z(new ContextThemeWrapper(parent.getContext(),
                            R.style.Eventicious_Theme_StickyHeader_Events), null, R.attr.headerStyle);
            // Runs after construction, so the app theme service styles the finished header with
            // the same attribute.
            App.getApp(parent.getContext()).getAppComponent().getThemes().apply(
                    headerView, null, R.attr.headerStyle, 0);
            // Full width, with height taken from the content.
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            return new com.brarotix.c.c.a_2<>(headerView);
        }

        @Override
        public void a(com.brarotix.c.c.a_2<z> holder, int position) {
            final EventSection section = getItemAt(position);
            // A position with no section leaves the header as it is rather than throwing.
            if (section != null) {
                holder.A().setText(section.getTitle());
            }
        }
    }
}
