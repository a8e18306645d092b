/*
 * Opens a WebScreen by setting it as the new key of the Flow instance reached through the stored
 * context.
 */
package com.allenex.eventicious.ui.attendees.details.meetings;

import android.content.Context;

import com.allenex.eventicious.ui.web.WebScreen;

import flow.Flow;

final class NavigatorImpl implements MeetingsContract.Navigator {

  private final Context context;

  NavigatorImpl(final Context context) {
    this.context = context;
  }

  @Override
  public void open(final WebScreen screen) {
    Flow.get(context).set(screen);
  }

}
