/*
 * Adapts schedule items to a RecyclerView by registering one delegate per item class, and also
 * serves as the sticky-header source for the header decoration. Header creation, binding and
 * header ids are all forwarded to a HeaderDelegate, which holds the map of position ranges to day
 * headers that updateHeaders replaces. Each item delegate names the item class it handles, builds
 * its view in code with a fixed style and binds the item onto that view. The report and advert
 * delegates are abstract, so the owner supplies their click handling. Favorite toggles reach the
 * single listener given at construction, wired onto session views only while those views are
 * attached.
 */
package com.allenex.eventicious.ui.schedule.sessions;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.adapter.RangeItemAdapter;
import com.allenex.eventicious.ui.common.selection.ItemCheckListener;
import com.allenex.eventicious.ui.model.schedule.sections.SessionsHeader;
import com.allenex.eventicious.ui.model.schedule.items.AdvertItemWithBackground;
import com.allenex.eventicious.ui.model.schedule.items.AdvertItemWithLogoOrTitle;
import com.allenex.eventicious.ui.model.schedule.items.ScheduleItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionEventItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionFillerItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionItem;
import com.allenex.eventicious.ui.model.schedule.items.SessionReportItem;
import com.allenex.eventicious.ui.schedule.common.AdvertImageView;
import com.allenex.eventicious.ui.schedule.common.AdvertTextView;
import com.allenex.eventicious.ui.schedule.common.FillerView;
import com.allenex.eventicious.ui.schedule.common.ReportView;
import com.allenex.eventicious.ui.schedule.common.SessionEventView;
import com.allenex.eventicious.ui.schedule.common.SessionItemView;
import com.brarotix.adapter.AdapterDelegate;
import com.brarotix.adapter.AdapterItem;
import com.brarotix.adapter.DelegateAdapter;
import com.brarotix.adapter.listener.OnItemClickListener;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.Map;

/**
 * Адаптер для секций расписания.
 */
final class SessionsAdapter<VH extends RecyclerView.ViewHolder, I extends ScheduleItem> extends DelegateAdapter<VH, I>
        implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter {

    /**
     * The single source of header views, header ids and the ranges that updateHeaders replaces.
     */
    private final HeaderDelegate headerDelegate;
    /**
     * Receives favorite changes from every attached session view. It is set on attach and removed
     * on detach.
     */
    private final ItemCheckListener<SessionItem> favoriteListener;

    /**
     * The sticky header decoration calls this. It goes through the header delegate, so every
     * header holder wraps a DayHeaderView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        return createViewHolder(viewGroup);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because this adapter's header holders come from createViewHolder, which
        // returns a DayHeaderView holder.
        bindSessionHolder((TypedViewHolder<DayHeaderView>) holder, position);
    }

    /**
     * Конструктор адаптера секций.
     */
    SessionsAdapter(@NonNull final HeaderDelegate headerDelegate,
                    @NonNull final ItemCheckListener<SessionItem> favoriteListener) {
        this.headerDelegate = headerDelegate;
        this.favoriteListener = favoriteListener;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull VH holder) {
        super.onViewAttachedToWindow(holder);
        // Only SessionItemView rows get the listener. Setting it on attach and clearing it on
        // detach means views waiting in the recycled pool keep no reference to the listener and
        // report no favorite changes.
        if (holder.itemView instanceof SessionItemView) {
            final SessionItemView sessionView = (SessionItemView) holder.itemView;
            sessionView.setOnFavoriteChangeListener(favoriteListener);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull VH holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.itemView instanceof SessionItemView) {
            final SessionItemView sessionView = (SessionItemView) holder.itemView;
            sessionView.setOnFavoriteChangeListener(null);
        }
    }

    /**
     * Обновляет данные заголовков.
     */
    void updateHeaders(@NonNull final Map<kotlin.ranges.IntRange, SessionsHeader> headers) {
        // Call this before showing the matching items, because header ids and header binding look
        // up positions in these ranges.
        headerDelegate.setItems(headers);
    }

    @Override
    public long getHeaderId(int position) {
        // Positions in the same range share an id, and the sticky header decoration uses that to
        // decide where one day's header ends and the next begins.
        return headerDelegate.getHeaderId(position);
    }

    /**
     * Создаёт холдер заголовка.
     */
    public TypedViewHolder<DayHeaderView> createViewHolder(ViewGroup parent) {
        return headerDelegate.createView(parent);
    }

    /**
     * Привязывает дату к заголовку.
     */
    public void bindSessionHolder(TypedViewHolder<DayHeaderView> holder, int position) {
        headerDelegate.bindHeader(holder, position);
    }

    /**
     * Делегат для событий.
     */
    final static class EventDelegate extends AdapterDelegate {

        /**
         * The delegate adapter routes items of this class here. Unlike the report and advert
         * delegates, this delegate has no click listener.
         */
        @Override
        public Class<SessionEventItem> getItemClass() {
            return SessionEventItem.class;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, AdapterItem item) {
            bindEvent((TypedViewHolder<SessionEventView>) holder, (SessionEventItem) item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return createView(parent);
        }

        public TypedViewHolder<SessionEventView> createView(ViewGroup parent) {
            // Built in code with a null attribute set and a zero default attribute, so only the
            // given style resource supplies attributes. The other delegates build their views the
            // same way.
            final SessionEventView view = new SessionEventView(
                    parent.getContext(),
                    null,
                    0,
                    ooo.shpyu.R.style.Eventicious_Sessions_Event
            );
            return new TypedViewHolder<>(view);
        }

        public void bindEvent(TypedViewHolder<SessionEventView> holder, SessionEventItem item) {
            holder.getView().setSession(item);
        }
    }

    /**
     * Делегат для заполнителей.
     */
    final static class FillerDelegate extends AdapterDelegate {

        /**
         * Handles filler items the same way events are handled, with its own style and no click
         * handling.
         */
        @Override
        public Class<SessionFillerItem> getItemClass() {
            return SessionFillerItem.class;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, AdapterItem item) {
            bindFiller((TypedViewHolder<FillerView>) holder, (SessionFillerItem) item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return createView(parent);
        }

        public TypedViewHolder<FillerView> createView(ViewGroup parent) {
            final FillerView view = new FillerView(
                    parent.getContext(),
                    null,
                    0,
                    ooo.shpyu.R.style.Eventicious_Sessions_Filler
            );
            return new TypedViewHolder<>(view);
        }

        public void bindFiller(TypedViewHolder<FillerView> holder, SessionFillerItem item) {
            holder.getView().setSession(item);
        }
    }

    /**
     * Делегат для отчетов.
     */
    abstract static class ReportDelegate extends AdapterDelegate
            implements OnItemClickListener<SessionReportItem> {

        /**
         * Left abstract so the owner supplies onItemClick; SessionsLayout forwards it as a session
         * click.
         */
        @Override
        public Class<SessionReportItem> getItemClass() {
            return SessionReportItem.class;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, AdapterItem item) {
            bindReport((TypedViewHolder<ReportView>) holder, (SessionReportItem) item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return createView(parent);
        }

        public TypedViewHolder<ReportView> createView(ViewGroup parent) {
            final ReportView view = new ReportView(
                    parent.getContext(),
                    null,
                    0,
                    ooo.shpyu.R.style.Eventicious_Sessions_Report
            );
            return new TypedViewHolder<>(view);
        }

        public void bindReport(TypedViewHolder<ReportView> holder, SessionReportItem item) {
            holder.getView().setSession(item);
        }
    }

    /**
     * Handles adverts shown with a logo or title. It is abstract for the same reason as the report
     * delegate, and SessionsLayout sends both advert delegates to the same advertisement click.
     */
    abstract static class AdvertTextDelegate extends AdapterDelegate
            implements OnItemClickListener<AdvertItemWithLogoOrTitle> {

        @Override
        public Class<AdvertItemWithLogoOrTitle> getItemClass() {
            return AdvertItemWithLogoOrTitle.class;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, AdapterItem item) {
            bindAdvertText((TypedViewHolder<AdvertTextView>) holder, (AdvertItemWithLogoOrTitle) item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return createView(parent);
        }

        public TypedViewHolder<AdvertTextView> createView(ViewGroup parent) {
            final AdvertTextView view = new AdvertTextView(
                    parent.getContext(),
                    null,
                    0,
                    ooo.shpyu.R.style.Eventicious_Sessions_AdvertText
            );
            return new TypedViewHolder<>(view);
        }

        public void bindAdvertText(
                TypedViewHolder<AdvertTextView> holder, AdvertItemWithLogoOrTitle item) {
            holder.getView().setAdvertisement(item);
        }
    }

    /**
     * Handles adverts drawn with a background. Its click handling is also supplied by the owner.
     */
    abstract static class AdvertImageDelegate extends AdapterDelegate
            implements OnItemClickListener<AdvertItemWithBackground> {

        @Override
        public Class<AdvertItemWithBackground> getItemClass() {
            return AdvertItemWithBackground.class;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, AdapterItem item) {
            bindAdvertImage((TypedViewHolder<AdvertImageView>) holder, (AdvertItemWithBackground) item);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            return createView(parent);
        }

        public TypedViewHolder<AdvertImageView> createView(ViewGroup parent) {
            final AdvertImageView view = new AdvertImageView(
                    parent.getContext(),
                    null,
                    0,
                    ooo.shpyu.R.style.Eventicious_Sessions_AdvertImage
            );
            return new TypedViewHolder<>(view);
        }

        public void bindAdvertImage(
                TypedViewHolder<AdvertImageView> holder, AdvertItemWithBackground item) {
            holder.getView().setAdvertisement(item);
        }
    }

    /**
     * Keeps the range-to-header map and builds and binds the day header views. The sessions
     * adapter forwards all header work here, and SessionsLayout hands this same instance to
     * SessionsItemDecoration.
     */
    static final class HeaderDelegate extends RangeItemAdapter {

        /**
         * Creates headers the same way the outer adapter does, for callers that use this range
         * adapter directly.
         */
        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            return createView(viewGroup);
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHeader((TypedViewHolder<DayHeaderView>) holder, position);
        }

        public TypedViewHolder<DayHeaderView> createView(@NonNull final ViewGroup parent) {
            // The theme wrapper makes the headerStyle default attribute of DayHeaderView resolve
            // from the sticky-header theme rather than from the list's theme.
            final Context headerContext =
                    new ContextThemeWrapper(parent.getContext(), ooo.shpyu.R.style.Eventicious_Theme_StickyHeader_Solid);

            final DayHeaderView dayHeaderView = new DayHeaderView(headerContext);
            // The view is built without a parent layout, so it gets explicit params here: the full
            // list width and the height of its text.
            dayHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            return new TypedViewHolder<>(dayHeaderView);
        }

        /**
         * Привязывает дату к заголовку.
         */
        public void bindHeader(final TypedViewHolder<DayHeaderView> holder, final int position) {
            final SessionsHeader dateHeader = (SessionsHeader) getItemAt(position);
            // When no header is found, the view keeps whatever date it showed before, which
            // matters for recycled header views.
            if (dateHeader != null) {
                holder.getView().setDate(dateHeader.getDate());
            }
        }
    }
}
