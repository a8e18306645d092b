/*
 * Row view holding a single name label for a schedule location, inflated into a FrameLayout.
 * setLocationName is the only method that changes its text.
 */
package com.allenex.eventicious.ui.schedule.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.TextView;

import ooo.shpyu.R;

/**
 * A view representing a schedule location.
 */
final class LocationView extends FrameLayout {

  private final TextView nameView;

  public LocationView(final Context context) {
    this(context, null);
  }

  public LocationView(final Context context, @Nullable final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LocationView(final Context context,
      @Nullable final AttributeSet attrs, final int defStyle) {
    // Wrapping the context applies the location theme to this view and to everything inflated into
    // it. That is why the inflation below uses getContext() instead of the raw context.
    super(new ContextThemeWrapper(context, R.style.Eventicious_Theme_Schedule_Location), attrs,
        defStyle);

    inflate(getContext(), R.layout.i_location, this);
    nameView = (TextView) findViewById(R.id.location_name);
  }

  public void setLocationName(final String name) {
    nameView.setText(name);
  }
}
