/*
 * Delegate adapter that shows DayItem entries as DayView rows. getItemClass names the item type it
 * handles, the create step wraps a new DayView in a typed holder, and bindDay copies the date, the
 * selected state and one name label into it. Click handling from the listener interface is left to
 * concrete subclasses.
 */
package com.allenex.eventicious.ui.schedule.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.model.schedule.items.DayItem;
import com.brarotix.adapter.holder.TypedViewHolder;

/**
 * An adapter creating instances of the {@link DayView}.
 */
abstract class DayAdapter extends com.brarotix.adapter.AdapterDelegate implements com.brarotix.adapter.listener.OnItemClickListener<DayItem> {

  @Override
  public Class<DayItem> getItemClass() {
    return DayItem.class;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
    return createViewHolder(parent);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final com.brarotix.adapter.AdapterItem item) {
    bindDay((TypedViewHolder<DayView>) holder, (DayItem) item);
  }

  public TypedViewHolder<DayView> createViewHolder(final ViewGroup parent) {
    return new TypedViewHolder<>(new DayView(parent.getContext()));
  }

  public void bindDay(final TypedViewHolder<DayView> holder, final DayItem day) {
    holder.getView().setDate(day.getDay());
    holder.getView().setSelected(day.isSelected());
    // setDate must run before either name setter, because both of them format the date that
    // setDate stored.
    if (day.shouldUseMonthFormat()) {
      holder.getView().setMonthName(day.isShort());
    } else {
      holder.getView().setShortName(day.isShort());
    }
  }
}
