/*
 * Drives the schedule session list with a delegate-based adapter that also serves sticky headers.
 * getHeaderId groups consecutive rows that share a start and end date, and each group's header is
 * a SessionTimeView bound from the row at the requested position. Instances come only from
 * Builder, which carries the RecyclerView, the items and a favorite listener. A SessionItemView
 * row holds that listener while it is attached to the window, and the listener is cleared on
 * detach. Each nested delegate maps one item class to one view type built with its own schedule
 * style.
 */
package com.allenex.eventicious.ui.schedule.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.common.selection.ItemCheckListener;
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
import com.allenex.eventicious.ui.schedule.common.SessionTimeView;
import com.brarotix.adapter.holder.TypedViewHolder;

import java.util.List;
import java.util.Objects;

import lombok.val;
import ooo.shpyu.R;

/**
 * An adapter supporting displaying of {@link ScheduleItem}s.
 */
final class SessionsAdapter<VH extends RecyclerView.ViewHolder,
    I extends ScheduleItem> extends com.brarotix.adapter.DelegateAdapter<VH, I> implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter {

  /**
   * Handed to every SessionItemView row passing through c() and cleared again in d().
   */
  private final ItemCheckListener<SessionItem> listener;

  @Override
  public RecyclerView.ViewHolder onCreateHeaderViewHolder(final ViewGroup parent) {
    // Header holders are SessionTimeView wrappers, which the cast in onBindHeaderViewHolder
    // depends on.
    return createViewHolder(parent);
  }

  @SuppressWarnings({"unchecked", "SpellCheckingInspection"})
  @Override
  public void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    // Binds the header from the row at this position. If that row is not a SessionItem, the header
    // view keeps whatever it showed before.
    bindSession((TypedViewHolder<SessionTimeView>) holder, position);
  }

  private SessionsAdapter(final Builder<I> builder) {
    // The constructor is private, so build() is the only route, and the listener given to Builder
    // is copied from there.
    super(builder);
    listener = builder.listener;
  }

  @Override
  public void onViewAttachedToWindow(final VH holder) {
    super.onViewAttachedToWindow(holder);
    // Rows of other view types are left untouched. Only SessionItemView rows receive the favorite
    // listener.
    if (holder.itemView instanceof SessionItemView) {
      val rowView = (SessionItemView) holder.itemView;
      rowView.setOnFavoriteChangeListener(listener);
    }
  }

  @Override
  public void onViewDetachedFromWindow(final VH holder) {
    super.onViewDetachedFromWindow(holder);
    // Undoes the hookup from c(), so detached rows no longer carry the listener.
    if (holder.itemView instanceof SessionItemView) {
      val rowView = (SessionItemView) holder.itemView;
      rowView.setOnFavoriteChangeListener(null);
    }
  }

  @Override
  public long getHeaderId(final int position) {
    // Non-session items, and FILLER or ADVERTISEMENT sessions, get -1, meaning no group id. Every
    // other session gets the index of the first row in its run of equal start and end dates. For
    // example, if row 2 has one time slot and rows 3, 4 and 5 share another, rows 3 to 5 all
    // return 3 and share one header.
    val item = getItem(position);
    long id = -1L;
    if (item instanceof SessionItem) {
      val session = (SessionItem) getItem(position);
      switch (session.getStyle()) {
        case FILLER:
        case ADVERTISEMENT:
          break;
        default:
          int offset = position;
          // Walks backwards while the previous row's start and end both equal this item's.
          // Objects.equals treats two null dates as equal. The walk stops at index 0, so a run
          // that begins the list gets id 0.
          while (offset > 0) {
            val prev = getItem(offset - 1);
            if (!Objects.equals(item.getStartDate(), prev.getStartDate()) ||
                !Objects.equals(item.getEndDate(), prev.getEndDate())) {
              break;
            }
            offset--;
          }
          id = offset;
          break;
      }
    }
    return id;
  }

  /**
   * Builds header views, not rows; the row holders come from the nested delegates.
   */
  public TypedViewHolder<SessionTimeView> createViewHolder(final ViewGroup parent) {
    return new TypedViewHolder<>(new SessionTimeView(parent.getContext()));
  }

  public void bindSession(final TypedViewHolder<SessionTimeView> holder, final int position) {
    val item = getItem(position);
    if (item instanceof SessionItem) {
      holder.getView().setSession((SessionItem) item);
    }
  }

  /**
   * Passes the RecyclerView and data to the item list superclass and keeps the favorite listener
   * for the adapter.
   */
  public static class Builder<I extends ScheduleItem> extends com.brarotix.adapter.ItemList<I> {

    private final ItemCheckListener<SessionItem> listener;

    public Builder(final RecyclerView recyclerView, final List<I> data,
        final ItemCheckListener<SessionItem> listener) {
      super(recyclerView, data);
      this.listener = listener;
    }

    /**
     * The raw construction is unchecked, so VH is whatever type the caller's assignment infers.
     */
    public <VH extends RecyclerView.ViewHolder> SessionsAdapter<VH, I> build() {
      //noinspection unchecked
      return new SessionsAdapter(this);
    }
  }

  /**
   * An adapter creating instances of the {@link FillerView}.
   */
  static final class FillerAdapter extends com.brarotix.adapter.AdapterDelegate {

    /**
     * Concrete delegate: unlike the abstract ones below, it takes no OnItemClickListener callback
     * for filler items.
     */
    @Override
    public Class<SessionFillerItem> getItemClass() {
      return SessionFillerItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
      return createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final com.brarotix.adapter.AdapterItem item) {
      bindSession((TypedViewHolder<FillerView>) holder, (SessionFillerItem) item);
    }

    public TypedViewHolder<FillerView> createViewHolder(final ViewGroup parent) {
      // No attribute set and no default style attribute; the schedule filler style resource is the
      // last argument.
      return new TypedViewHolder<>(new FillerView(parent.getContext(), null, 0,
          R.style.Eventicious_Sessions_Filler_Schedule));
    }

    public void bindSession(final TypedViewHolder<FillerView> holder, final SessionFillerItem session) {
      holder.getView().setSession(session);
    }
  }

  /**
   * An adapter creating instances of the {@link SessionEventView}.
   */
  static final class EventAdapter extends com.brarotix.adapter.AdapterDelegate {

    /**
     * Concrete like FillerAdapter, so event rows get no click callback from this delegate.
     */
    @Override
    public Class<SessionEventItem> getItemClass() {
      return SessionEventItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
      return createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final com.brarotix.adapter.AdapterItem item) {
      bindSession((TypedViewHolder<SessionEventView>) holder, (SessionEventItem) item);
    }

    public TypedViewHolder<SessionEventView> createViewHolder(final ViewGroup parent) {
      // Uses the schedule-specific event style in the same slot as the filler delegate.
      return new TypedViewHolder<>(new SessionEventView(parent.getContext(), null, 0,
          R.style.Eventicious_Sessions_Event_Schedule));
    }

    public void bindSession(final TypedViewHolder<SessionEventView> holder, final SessionEventItem session) {
      holder.getView().setSession(session);
    }
  }

  /**
   * An adapter creating instances of the {@link ReportView}.
   */
  abstract static class ReportAdapter extends com.brarotix.adapter.AdapterDelegate
      implements com.brarotix.adapter.listener.OnItemClickListener<SessionReportItem> {

    /**
     * Abstract because a subclass must supply the OnItemClickListener callback for report items.
     */
    @Override
    public Class<SessionReportItem> getItemClass() {
      return SessionReportItem.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
      return createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final com.brarotix.adapter.AdapterItem item) {
      bindSession((TypedViewHolder<ReportView>) holder, (SessionReportItem) item);
    }

    public TypedViewHolder<ReportView> createViewHolder(final ViewGroup parent) {
      return new TypedViewHolder<>(new ReportView(parent.getContext(), null, 0,
          R.style.Eventicious_Sessions_Report_Schedule));
    }

    public void bindSession(final TypedViewHolder<ReportView> holder, final SessionReportItem session) {
      holder.getView().setSession(session);
    }
  }

  /**
   * An adapter creating instances of the {@link AdvertImageView}.
   */
  abstract static class AdvertImageAdapter extends com.brarotix.adapter.AdapterDelegate
      implements com.brarotix.adapter.listener.OnItemClickListener<AdvertItemWithBackground> {

    /**
     * Abstract because a subclass must supply the click callback for background-image adverts.
     */
    @Override
    public Class<AdvertItemWithBackground> getItemClass() {
      return AdvertItemWithBackground.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
      return createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final com.brarotix.adapter.AdapterItem item) {
      bindAdvert((TypedViewHolder<AdvertImageView>) holder, (AdvertItemWithBackground) item);
    }

    public TypedViewHolder<AdvertImageView> createViewHolder(final ViewGroup parent) {
      return new TypedViewHolder<>(new AdvertImageView(parent.getContext(), null, 0,
          R.style.Eventicious_Sessions_AdvertImage_Schedule));
    }

    public void bindAdvert(final TypedViewHolder<AdvertImageView> holder, final AdvertItemWithBackground advert) {
      holder.getView().setAdvertisement(advert);
    }
  }

  /**
   * An adapter creating instances of the {@link AdvertTextView}.
   */
  abstract static class AdvertTextAdapter extends com.brarotix.adapter.AdapterDelegate
      implements com.brarotix.adapter.listener.OnItemClickListener<AdvertItemWithLogoOrTitle> {

    /**
     * Abstract because a subclass must supply the click callback for logo-or-title adverts.
     */
    @Override
    public Class<AdvertItemWithLogoOrTitle> getItemClass() {
      return AdvertItemWithLogoOrTitle.class;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
      return createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder,
        final com.brarotix.adapter.AdapterItem item) {
      // A holder or item of any other type would fail these casts with a ClassCastException.
      bindAdvert((TypedViewHolder<AdvertTextView>) holder, (AdvertItemWithLogoOrTitle) item);
    }

    public TypedViewHolder<AdvertTextView> createViewHolder(final ViewGroup parent) {
      return new TypedViewHolder<>(new AdvertTextView(parent.getContext(), null, 0,
          R.style.Eventicious_Sessions_AdvertText_Schedule));
    }

    public void bindAdvert(final TypedViewHolder<AdvertTextView> holder,
        final AdvertItemWithLogoOrTitle advert) {
      holder.getView().setAdvertisement(advert);
    }
  }
}
