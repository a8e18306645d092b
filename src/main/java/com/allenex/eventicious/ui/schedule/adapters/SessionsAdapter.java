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
import com.brarotix.a.a.g;

import java.util.List;
import java.util.Objects;

import lombok.val;
import ooo.shpyu.R;

/**
 * An adapter supporting displaying of {@link ScheduleItem}s.
 */
final class SessionsAdapter<VH extends RecyclerView.ViewHolder,
    I extends ScheduleItem> extends com.a.a.a.b_2<VH, I> implements ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter {

  /**
   * Handed to every SessionItemView row passing through c() and d().
   */
  private final ItemCheckListener<SessionItem> listener;

  @Override
  public RecyclerView.ViewHolder a(final ViewGroup parent) {
    return createViewHolder(parent);
  }

  @SuppressWarnings({"unchecked", "SpellCheckingInspection"})
  @Override
  public void a(final RecyclerView.ViewHolder holder, final int position) {
    // The cast assumes the holder came from createViewHolder; other view types throw
    // ClassCastException.
    bindSession((g<SessionTimeView>) holder, position);
  }

  private SessionsAdapter(final Builder<I> builder) {
    super(builder);
    listener = builder.listener;
  }

  @Override
  public void c(final VH holder) {
    super.c(holder);
    // Only session rows take the favorite listener; other views are left as they are.
    if (holder.itemView instanceof SessionItemView) {
      val rowView = (SessionItemView) holder.itemView;
      rowView.setOnFavoriteChangeListener(listener);
    }
  }

  @Override
  public void d(final VH holder) {
    super.d(holder);
    // Same hookup as in c(), so rows reaching either path carry the listener.
    if (holder.itemView instanceof SessionItemView) {
      val rowView = (SessionItemView) holder.itemView;
      rowView.setOnFavoriteChangeListener(listener);
    }
  }

  /**
   * Returns -1 for anything that is not a SessionItem and for FILLER and ADVERTISEMENT sessions.
   * Any other session gets the index of the first item in the unbroken run ending at it whose
   * start and end dates match its own. Example: items 3, 4 and 5 all span 10:00-11:00 and item 2
   * does not, so all three return 3; position 0 always returns 0.
   */
  @Override
  public long a(final int position) {
    val item = d().get(position);
    long id = -1L;
    if (item instanceof SessionItem) {
      val session = (SessionItem) d().get(position);
      switch (session.getStyle()) {
        case FILLER:
        case ADVERTISEMENT:
          break;
        default:
          int offset = position;
          while (offset > 0) {
            val prev = d().get(offset - 1);
            // Each step compares with the item at position, not with the neighbour just passed;
            // Objects.equals counts two null dates as equal.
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

  public g<SessionTimeView> createViewHolder(final ViewGroup parent) {
    return new g<>(new SessionTimeView(parent.getContext()));
  }

  public void bindSession(final g<SessionTimeView> holder, final int position) {
    val item = d().get(position);
    // Items that are not sessions are left unbound.
    if (item instanceof SessionItem) {
      holder.A().setSession((SessionItem) item);
    }
  }

  public static class Builder<I extends ScheduleItem> extends com.a.a.a.c<I> {

    private final ItemCheckListener<SessionItem> listener;

    public Builder(final RecyclerView recyclerView, final List<I> data,
        final ItemCheckListener<SessionItem> listener) {
      super(recyclerView, data);
      this.listener = listener;
    }

    @Override
    public com.a.a.a.b_2 a() {
      return build();
    }

    /**
     * Built raw, so VH is whatever the caller asks for and is not checked.
     */
    public <VH extends RecyclerView.ViewHolder> SessionsAdapter<VH, I> build() {
      //noinspection unchecked
      return new SessionsAdapter(this);
    }
  }

  /**
   * An adapter creating instances of the {@link FillerView}.
   */
  static final class FillerAdapter extends com.a.a.c.a_2 {

    @Override
    public RecyclerView.ViewHolder a(final ViewGroup parent) {
      return createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void a(final RecyclerView.ViewHolder holder, final com.a.a.a_2 item) {
      // The cast fails if the item is not a SessionFillerItem.
      bindSession((g<FillerView>) holder, (SessionFillerItem) item);
    }

    public g<FillerView> createViewHolder(final ViewGroup parent) {
      // The style resource is passed as the fourth argument and sets the filler's look in the
      // schedule.
      return new g<>(new FillerView(parent.getContext(), null, 0,
          R.style.Eventicious_Sessions_Filler_Schedule));
    }

    public void bindSession(final g<FillerView> holder, final SessionFillerItem session) {
      holder.A().setSession(session);
    }
  }

  /**
   * An adapter creating instances of the {@link SessionEventView}.
   */
  static final class EventAdapter extends com.a.a.c.a_2 {

    @Override
    public RecyclerView.ViewHolder a(final ViewGroup parent) {
      return createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void a(final RecyclerView.ViewHolder holder, final com.a.a.a_2 item) {
      bindSession((g<SessionEventView>) holder, (SessionEventItem) item);
    }

    public g<SessionEventView> createViewHolder(final ViewGroup parent) {
      return new g<>(new SessionEventView(parent.getContext(), null, 0,
          R.style.Eventicious_Sessions_Event_Schedule));
    }

    public void bindSession(final g<SessionEventView> holder, final SessionEventItem session) {
      holder.A().setSession(session);
    }
  }

  /**
   * An adapter creating instances of the {@link ReportView}.
   */
  abstract static class ReportAdapter extends com.a.a.c.a_2
      implements com.a.a.c.b_2<SessionReportItem> {

    @Override
    public RecyclerView.ViewHolder a(final ViewGroup parent) {
      return createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void a(final RecyclerView.ViewHolder holder, final com.a.a.a_2 item) {
      // The cast fails if the item is not a SessionReportItem.
      bindSession((g<ReportView>) holder, (SessionReportItem) item);
    }

    public g<ReportView> createViewHolder(final ViewGroup parent) {
      return new g<>(new ReportView(parent.getContext(), null, 0,
          R.style.Eventicious_Sessions_Report_Schedule));
    }

    public void bindSession(final g<ReportView> holder, final SessionReportItem session) {
      holder.A().setSession(session);
    }
  }

  /**
   * An adapter creating instances of the {@link AdvertImageView}.
   */
  abstract static class AdvertImageAdapter extends com.a.a.c.a_2
      implements com.a.a.c.b_2<AdvertItemWithBackground> {

    @Override
    public RecyclerView.ViewHolder a(final ViewGroup parent) {
      return createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void a(final RecyclerView.ViewHolder holder, final com.a.a.a_2 item) {
      // The cast fails if the item is not an AdvertItemWithBackground.
      bindAdvert((g<AdvertImageView>) holder, (AdvertItemWithBackground) item);
    }

    public g<AdvertImageView> createViewHolder(final ViewGroup parent) {
      return new g<>(new AdvertImageView(parent.getContext(), null, 0,
          R.style.Eventicious_Sessions_AdvertImage_Schedule));
    }

    public void bindAdvert(final g<AdvertImageView> holder, final AdvertItemWithBackground advert) {
      holder.A().setAdvertisement(advert);
    }
  }

  /**
   * An adapter creating instances of the {@link AdvertTextView}.
   */
  abstract static class AdvertTextAdapter extends com.a.a.c.a_2
      implements com.a.a.c.b_2<AdvertItemWithLogoOrTitle> {

    @Override
    public RecyclerView.ViewHolder a(final ViewGroup parent) {
      return createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void a(final RecyclerView.ViewHolder holder,
        final com.a.a.a_2 item) {
      // The cast fails if the item is not an AdvertItemWithLogoOrTitle.
      bindAdvert((g<AdvertTextView>) holder, (AdvertItemWithLogoOrTitle) item);
    }

    public g<AdvertTextView> createViewHolder(final ViewGroup parent) {
      return new g<>(new AdvertTextView(parent.getContext(), null, 0,
          R.style.Eventicious_Sessions_AdvertText_Schedule));
    }

    public void bindAdvert(final g<AdvertTextView> holder,
        final AdvertItemWithLogoOrTitle advert) {
      holder.A().setAdvertisement(advert);
    }
  }
}
