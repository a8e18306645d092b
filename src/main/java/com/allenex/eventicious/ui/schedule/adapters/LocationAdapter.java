/*
 * Delegate adapter that shows LocationItem entries as LocationView rows. getItemClass names the
 * handled item type, the create step wraps a new LocationView in a typed holder, and bindLocation
 * copies the item's name and selected flag onto the view. The click callback from
 * OnItemClickListener is left to concrete subclasses.
 */
package com.allenex.eventicious.ui.schedule.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.allenex.eventicious.ui.model.schedule.items.LocationItem;
import com.brarotix.adapter.holder.TypedViewHolder;

/**
 * An adapter creating instances of the {@link LocationView}.
 */
abstract class LocationAdapter extends com.brarotix.adapter.AdapterDelegate implements com.brarotix.adapter.listener.OnItemClickListener<LocationItem> {

  @Override
  public Class<LocationItem> getItemClass() {
    return LocationItem.class;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
    return createViewHolder(parent);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final com.brarotix.adapter.AdapterItem item) {
    // A holder or item of any other type would fail these casts with a ClassCastException.
    bindLocation((TypedViewHolder<LocationView>) holder, (LocationItem) item);
  }

  public TypedViewHolder<LocationView> createViewHolder(final ViewGroup parent) {
    return new TypedViewHolder<>(new LocationView(parent.getContext()));
  }

  public void bindLocation(final TypedViewHolder<LocationView> holder, final LocationItem location) {
    holder.getView().setLocationName(location.getName());
    holder.getView().setSelected(location.isSelected());
  }
}
