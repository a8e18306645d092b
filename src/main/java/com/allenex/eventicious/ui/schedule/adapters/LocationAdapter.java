package com.allenex.eventicious.ui.schedule.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.model.schedule.items.LocationItem;
import com.brarotix.a.a.g;

/**
 * An adapter creating instances of the {@link LocationView}.
 */
abstract class LocationAdapter extends com.a.a.c.a_2 implements com.a.a.c.b_2<LocationItem> {

  @Override
  public RecyclerView.ViewHolder a(final ViewGroup parent) {
    return createViewHolder(parent);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void a(final RecyclerView.ViewHolder holder, final com.a.a.a_2 item) {
    // The casts assume the holder came from createViewHolder and the item is a LocationItem; other
    // types throw ClassCastException.
    bindLocation((g<LocationView>) holder, (LocationItem) item);
  }

  public g<LocationView> createViewHolder(final ViewGroup parent) {
    return new g<>(new LocationView(parent.getContext()));
  }

  public void bindLocation(final g<LocationView> holder, final LocationItem location) {
    holder.A().setLocationName(location.getName());
    // Selection is set on every bind, so a reused holder never keeps another location's state.
    holder.A().setSelected(location.isSelected());
  }
}
