/*
 * Backs the events list with a delegate adapter: EventItemDelegate subclasses draw the rows, and a
 * SectionHeaderDelegate supplies the sticky section headers. The adapter itself only forwards the
 * sticky-header callbacks (header id, creation and binding) to that delegate. setSections hands
 * the delegate the position ranges of each section, which it needs before headers can be resolved
 * for those positions.
 */
package com.allenex.eventicious.ui.events.list;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.AppCompatTextView;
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
import com.brarotix.adapter.DelegateAdapter;
import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.holder.TypedViewHolder;
import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.listener.OnItemClickListener;

final class EventsAdapter extends DelegateAdapter<RecyclerView.ViewHolder, AdapterItem>
        implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter<TypedViewHolder<AppCompatTextView>> {

    private final SectionHeaderDelegate headerDelegate;

    EventsAdapter(SectionHeaderDelegate headerDelegate) {
        this.headerDelegate = headerDelegate;
    }

    /**
     * Hands the range-to-section map to the header delegate; each IntRange key is a run of adapter
     * positions belonging to one section.
     */
    void setSections(Map<IntRange, EventSection> sections) {
        headerDelegate.setItems(sections);
    }

    @Override
    public long getHeaderId(int position) {
        return headerDelegate.getHeaderId(position);
    }

    @Override
    public TypedViewHolder<AppCompatTextView> onCreateHeaderViewHolder(ViewGroup parent) {
        return headerDelegate.onCreateHeaderViewHolder(parent);
    }

    @Override
    public void onBindHeaderViewHolder(TypedViewHolder<AppCompatTextView> holder, int position) {
        headerDelegate.onBindHeaderViewHolder(holder, position);
    }

    /**
     * Abstract, so a subclass supplies the click handling that OnItemClickListener requires; this
     * class only creates EventItemView rows and binds events to them.
     */
    public abstract static class EventItemDelegate
            extends AdapterDelegate<TypedViewHolder<EventItemView>, EventItem>
            implements OnItemClickListener<EventItem> {
        @Override
        public TypedViewHolder<EventItemView> createHolder(ViewGroup parent) {
            return new TypedViewHolder<>(new EventItemView(parent.getContext()));
        }

        @Override
        public void bindItem(TypedViewHolder<EventItemView> holder,
                      EventItem item) {
            holder.getView().bind(item);
        }

        @Override
        public boolean areContentsTheSame(EventItem oldItem, EventItem newItem) {
            return Objects.equals(oldItem, newItem);
        }

        /**
         * Rows are matched by id alone, so an edited event keeps its row, and the full equality in
         * areContentsTheSame tells an edit apart from no change.
         */
        @Override
        public boolean areItemsTheSame(EventItem oldItem, EventItem newItem) {
            return Objects.equals(oldItem.getId(), newItem.getId());
        }
    }

    static final class SectionHeaderDelegate extends RangeItemAdapter<EventSection, AppCompatTextView> {

        @Override
        public TypedViewHolder<AppCompatTextView> onCreateHeaderViewHolder(ViewGroup parent) {
            // The header view is built in code. The theme wrapper and the headerStyle attribute
            // give its base style, and the app's theme service is then applied to the same
            // attribute. Full-width layout params make the sticky header span the list.
            final AppCompatTextView headerView =
                    new AppCompatTextView(new ContextThemeWrapper(parent.getContext(),
                            R.style.Eventicious_Theme_StickyHeader_Events), null, R.attr.headerStyle);
            App.getApp(parent.getContext()).getAppComponent().getThemes().apply(
                    headerView, null, R.attr.headerStyle, 0);
            headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            return new TypedViewHolder<>(headerView);
        }

        @Override
        public void onBindHeaderViewHolder(TypedViewHolder<AppCompatTextView> holder, int position) {
            // When no section covers the position, the holder keeps whatever text it already had.
            final EventSection section = getItemAt(position);
            if (section != null) {
                holder.getView().setText(section.getTitle());
            }
        }
    }
}
