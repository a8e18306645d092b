package com.allenex.eventicious.ui.schedule.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.model.schedule.items.DayItem;
import com.brarotix.a.a.g;

/**
 * An adapter creating instances of the {@link DayView}.
 */
abstract class DayAdapter extends com.a.a.c.a_2 implements com.a.a.c.b_2<DayItem> {

  @Override
  public RecyclerView.ViewHolder a(final ViewGroup parent) {
    return createViewHolder(parent);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void a(final RecyclerView.ViewHolder holder, final com.a.a.a_2 item) {
    // The casts assume the holder came from createViewHolder and the item is a DayItem; anything
    // else throws ClassCastException.
    bindDay((g<DayView>) holder, (DayItem) item);
  }

  public g<DayView> createViewHolder(final ViewGroup parent) {
    return new g<>(new DayView(parent.getContext()));
  }

  public void bindDay(final g<DayView> holder, final DayItem day) {
    // setDate must come first, because both name setters format the date stored by it.
    holder.A().setDate(day.getDay());
    holder.A().setSelected(day.isSelected());
    if (day.shouldUseMonthFormat()) {
      holder.A().setMonthName(day.isShort());
    } else {
      holder.A().setShortName(day.isShort());
    }
  }
}
