/*
 * List adapter for schedule items with two levels of sticky headers. Each day gets a date header,
 * and each run of sessions with the same start and end time gets a time sub-header. setItems
 * rebuilds the list of distinct days before the base adapter stores the items, so header ids stay
 * consistent with the data. Row types are drawn by delegates such as the nested session and report
 * factories. Every row bound as a SessionItemView gets the shared favorite listener.
 */
package com.allenex.eventicious.ui.schedule.favorites;

import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.selection.ItemCheckListener;
import com.allenex.eventicious.ui.model.schedule.items.ScheduleItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionEventItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionReportItem;
import com.allenex.eventicious.ui.schedule.common.ReportView;
import com.allenex.eventicious.ui.schedule.common.SessionEventView;
import com.allenex.eventicious.ui.schedule.common.SessionItemView;
import com.allenex.eventicious.ui.schedule.common.SessionTimeView;
import com.allenex.eventicious.utils.DateUtils2;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import ooo.shpyu.R;

final class ScheduleAdapter<VH extends RecyclerView.ViewHolder, I extends ScheduleItem>
    extends com.brarotix.adapter.DelegateAdapter<VH, I>
    implements ca.barrenechea.widget.recyclerview.decoration.DoubleHeaderAdapter
{
    /**
     * Distinct days of the current items, in first-seen order; a day's index here is its header
     * id.
     */
    private final List<Date> dates = new ArrayList<>();

    private ItemCheckListener<SessionItem> favoriteListener;

    private ScheduleAdapter(final Builder<I> builder)
    {
        super(builder);
    }

    /**
     * The listener is set before the base binding, so the row has it as soon as it shows its data.
     */
    @Override
    public void onBindViewHolder(final VH holder, final int position)
    {
        if (holder.itemView instanceof SessionItemView)
        {
            final SessionItemView titleView = (SessionItemView) holder.itemView;
            titleView.setOnFavoriteChangeListener(favoriteListener);
        }
        super.onBindViewHolder(holder, position);
    }

    public void setOnFavoriteChangeListener(final ItemCheckListener<SessionItem> favoriteListener)
    {
        this.favoriteListener = favoriteListener;
        // Forces every visible row to rebind, so existing rows also pick up the new listener.
        notifyDataSetChanged();
    }

    @Override
    public void setItems(final List<I> items, final boolean notify)
    {
        // Dates must be rebuilt before super stores the items, in case the decoration asks for
        // header ids at once.
        updateDates(items);
        super.setItems(items, notify);
    }

    // Collects the distinct days of the items; a day's index is its header id
    private <T extends ScheduleItem> void updateDates(final List<T> items)
    {
        dates.clear();
        for (T item : items)
        {
            final Date start = item.getStartDate();
            // Items without a start date add no day and later get header id -1.
            if (start == null)
            {
                continue;
            }

            // Normalising to the start of the day means 09:00 and 15:00 on the same day share one
            // entry.
            final Date date = DateUtils2.startOfDay(start);
            boolean found = false;
            for (Date added : dates)
            {
                if (added.equals(date))
                {
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                dates.add(date);
            }
        }
    }

    @Override
    public long getHeaderId(final int i)
    {
        // The cast needs every row to be a SessionItem. Example: items on days D1, D1, D2 give
        // dates [D1, D2], so position 2 has header id 1.
        final SessionItem session = (SessionItem) getItem(i);
        final Date start = session.getStartDate();
        if (start == null)
        {
            return -1;
        }

        final Date date = DateUtils2.startOfDay(start);
        for (int j = 0; j < dates.size(); j++)
        {
            if (date.equals(dates.get(j)))
            {
                return j;
            }
        }

        return -1;
    }

    // Position of the first item in the run sharing this session's start and end time
    @Override
    public long getSubHeaderId(final int i)
    {
        // -1 is passed through as "no position".
        if (i == -1)
        {
            return -1;
        }

        int position = i;
        final SessionItem session = (SessionItem) getItem(position);
        // Walks back while the previous item has equal start and end dates; Objects.equals treats
        // two nulls as equal. Example: positions 3, 4 and 5 share 10:00 to 11:00, so i = 5 walks
        // back to 3 and returns 3. Position 0 always returns 0.
        while (position > 0)
        {
            final ScheduleItem header = (ScheduleItem) getItem(position - 1);
            if (Objects.equals(session.getStartDate(), header.getStartDate()) &&
                Objects.equals(session.getEndDate(), header.getEndDate()))
            {
                position--;
            }
            else
            {
                break;
            }
        }

        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderHolder(final ViewGroup parent)
    {
        // Day headers are DateHeaderViews in the schedule sticky-header theme.
        return createHeaderViewHolder(parent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateSubHeaderHolder(final ViewGroup parent)
    {
        // Time sub-headers reuse the SessionTimeView row.
        return createItemViewHolder(parent);
    }

    @Override
    public void onBindHeaderHolder(final RecyclerView.ViewHolder viewholder, final int position)
    {
        // The unchecked casts hold only because these holders come from the two create methods
        // below.
        bindHeader((TypedViewHolder<DateHeaderView>) viewholder, position);
    }

    @Override
    public void onBindSubHeaderHolder(final RecyclerView.ViewHolder holder, final int position)
    {
        bindItem((TypedViewHolder<SessionTimeView>) holder, position);
    }

    public TypedViewHolder<DateHeaderView> createHeaderViewHolder(final ViewGroup parent)
    {
        return new TypedViewHolder<>(new DateHeaderView(new ContextThemeWrapper(parent.getContext(),
                                                                  R.style.Eventicious_Theme_StickyHeader_Schedule)));
    }

    public TypedViewHolder<SessionTimeView> createItemViewHolder(final ViewGroup parent)
    {
        return new TypedViewHolder<>(new SessionTimeView(parent.getContext()));
    }

    public void bindHeader(final TypedViewHolder<DateHeaderView> headerHolder, final int position)
    {
        // Shows the start date of the item at the header's position.
        headerHolder.getView().setDate(((ScheduleItem) getItem(position)).getStartDate());
    }

    public void bindItem(final TypedViewHolder<SessionTimeView> holder, final int position)
    {
        final SessionTimeView sessionView = holder.getView();
        final SessionItem session = (SessionItem) getItem(position);
        sessionView.setSession(session);
    }

    /**
     * Delegate that creates and binds rows for SessionEventItem.
     */
    static final class SessionFactory extends com.brarotix.adapter.AdapterDelegate
    {
        @Override
        public Class<SessionEventItem> getItemClass()
        {
            return SessionEventItem.class;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent)
        {
            return createViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final com.brarotix.adapter.AdapterItem item)
        {
            bindSession((TypedViewHolder<SessionEventView>) holder, (SessionEventItem) item);
        }

        public TypedViewHolder<SessionEventView> createViewHolder(final ViewGroup parent)
        {
            return new TypedViewHolder<>(new SessionEventView(parent.getContext(), null, 0,
                                                                  R.style.Eventicious_Sessions_Event_Schedule));
        }

        public void bindSession(final TypedViewHolder<SessionEventView> holder,
                                final SessionEventItem event)
        {
            final SessionEventView sessionView = holder.getView();
            sessionView.setSession(event);
        }
    }

    /**
     * Delegate that creates and binds rows for SessionReportItem. It stays abstract so a subclass
     * must supply the item click handling from OnItemClickListener.
     */
    abstract static class ReportFactory extends com.brarotix.adapter.AdapterDelegate
        implements com.brarotix.adapter.listener.OnItemClickListener<SessionReportItem>
    {
        @Override
        public Class<SessionReportItem> getItemClass()
        {
            return SessionReportItem.class;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent)
        {
            return createViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final com.brarotix.adapter.AdapterItem item)
        {
            bindReport((TypedViewHolder<ReportView>) holder, (SessionReportItem) item);
        }

        public TypedViewHolder<ReportView> createViewHolder(final ViewGroup parent)
        {
            return new TypedViewHolder<>(new ReportView(parent.getContext(), null, 0,
                                                           R.style.Eventicious_Sessions_Report_Schedule));
        }

        public void bindReport(final TypedViewHolder<ReportView> holder, final SessionReportItem event)
        {
            final ReportView sessionView = holder.getView();
            sessionView.setSession(event);
        }
    }

    /**
     * The adapter's constructor is private, so it can only be built through build() here, after
     * the base ItemList is set up with the RecyclerView and items.
     */
    public static class Builder<I extends ScheduleItem> extends com.brarotix.adapter.ItemList<I>
    {
        public Builder(final RecyclerView view, final List<I> sessions)
        {
            super(view, sessions);
        }

        public <VH extends RecyclerView.ViewHolder> ScheduleAdapter<VH, I> build()
        {
            return new ScheduleAdapter<>(this);
        }
    }
}
